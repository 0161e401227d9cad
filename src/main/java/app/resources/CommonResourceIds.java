/*
 * Holds three fixed integer identifiers that Java inlines into callers.
 */
package app.resources;

public final class CommonResourceIds {
    public static final int commonIdA = 2131296258;
    public static final int commonIdB = 2131296289;
    public static final int commonIdC = 2131296301;
}
