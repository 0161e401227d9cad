/*
 * The key is the literal fully qualified SelectWriteOperationViewModel class name, which always
 * passes ViewModelKeyBuilder's non-null check.
 */
package app.selectwrite;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for SelectWriteOperationViewModel.
 */
public final class SelectWriteOperationViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.nfc.card.write.select.SelectWriteOperationViewModel");
  }
}
