/*
 * Two fixed integer resource ids for primary and secondary text colors.
 */
package app.search;

public final class ColorResIds {

  public static final int primaryTextColorId = 2131034721;
  public static final int secondaryTextColorId = 2131034722;
}
