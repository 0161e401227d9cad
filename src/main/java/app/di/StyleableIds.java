/*
 * Constants only, with no logic; three arrays, each holding the ids for one named attribute set.
 */
package app.di;

// Attribute id arrays of styleable resources.
public final class StyleableIds {
    public static final int[] tileCardReadingState = {2130904180, 2130904181};
    public static final int[] tileInfo = {2130904182, 2130904183, 2130904184};
    public static final int[] twoLinesItemView = {2130904201, 2130904202, 2130904203};
}
