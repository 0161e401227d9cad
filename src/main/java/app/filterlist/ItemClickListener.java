package app.filterlist;

/**
 * Told which item of a search dialog's list was tapped.
 */
public interface ItemClickListener<T> {
  void onItemClick(FilterableListDialog dialog, T item, int position);
}
