/*
 * Fixed view ids the search dialog looks up: progress bar, result list, query field and title.
 */
package app.search;

public final class SearchResIds {

  public static final int progressBarId = 2131231191;
  public static final int recyclerViewId = 2131231217;
  public static final int searchInputId = 2131231372;
  public static final int titleId = 2131231373;
}
