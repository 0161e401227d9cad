/*
 * Returns a fixed, fully qualified view model class name as a string.
 */
package app.nfc.clear;

public final class ClearCardViewModelNames {
    public static String getViewModelClassName() {
        // A literal string, so renaming that class does not update it.
        return "ua.lorlatec.mox.ui.nfc.card.write.clear.ClearCardViewModel";
    }
}
