/*
 * Returns the literal fully qualified WritePointViewModel class name, unchanged by
 * ViewModelKeyBuilder, as this screen's key.
 */
package app.writepoint;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for WritePointViewModel.
 */
public final class WritePointViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.nfc.card.write.point.WritePointViewModel");
  }
}
