/*
 * Declares a single inject method that takes a ClearCardActivity and returns nothing.
 */
package app.nfc.clear;

import ua.lorlatec.mox.ui.nfc.card.write.clear.ClearCardActivity;

public interface ClearCardInjector {
    void inject(ClearCardActivity activity);
}
