/*
 * Builds the view model's key through ViewModelKeyBuilder from its fully qualified class name
 * given as a string.
 */
package app.inout;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for TransportEnterExitViewModel.
 */
public final class TransportEnterExitViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.nfc.card.read.inout.TransportEnterExitViewModel");
  }
}
