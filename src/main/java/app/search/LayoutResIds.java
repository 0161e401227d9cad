/*
 * Fixed layout ids the search dialog uses for its content and for each result row.
 */
package app.search;

public final class LayoutResIds {

  public static final int itemLayoutId = 2131427479;
  public static final int layoutId = 2131427478;
}
