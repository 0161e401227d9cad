/*
 * The key is the literal fully qualified WriteTransportViewModel class name, which always passes
 * ViewModelKeyBuilder's non-null check.
 */
package app.writetransport;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for WriteTransportViewModel.
 */
public final class WriteTransportViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.nfc.card.write.transport.WriteTransportViewModel");
  }
}
