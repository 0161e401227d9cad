package app.search;

/**
 * Resource ids kept as plain integer constants; changing a value changes which resource loads.
 */
public final class MiscResIds {

  public static final int primaryResId = 2131034721;
  public static final int secondaryResId = 2131034722;
}
