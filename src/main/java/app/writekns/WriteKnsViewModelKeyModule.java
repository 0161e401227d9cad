/*
 * The key is the literal fully qualified WriteKnsViewModel class name, returned unchanged by
 * ViewModelKeyBuilder.
 */
package app.writekns;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for WriteKnsViewModel.
 */
public final class WriteKnsViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.nfc.card.write.kns.WriteKnsViewModel");
  }
}
