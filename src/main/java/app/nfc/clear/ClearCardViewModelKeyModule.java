package app.nfc.clear;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

public final class ClearCardViewModelKeyModule implements ViewModelKeyProvider {
    // Supplies the view model class name as the key for this screen.
    public static String provide() {
        // Built from the name string in ClearCardViewModelNames, not from a class reference.
        return ViewModelKeyBuilder.build(ClearCardViewModelNames.getViewModelClassName());
    }
}
