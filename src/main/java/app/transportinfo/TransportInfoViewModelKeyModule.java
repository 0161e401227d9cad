/*
 * The key is the literal fully qualified TransportInfoViewModel class name, returned unchanged
 * after ViewModelKeyBuilder's non-null check.
 */
package app.transportinfo;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for TransportInfoViewModel.
 */
public final class TransportInfoViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.nfc.card.read.transport.TransportInfoViewModel");
  }
}
