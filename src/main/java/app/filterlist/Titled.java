package app.filterlist;

/**
 * An item a search dialog lists and filters by its title.
 */
public interface Titled {
  String getTitle();
}
