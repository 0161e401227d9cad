/*
 * Builds the view model's key through ViewModelKeyBuilder from its fully qualified class name
 * given as a string.
 */
package app.knscontrol;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for KnsControlViewModel.
 */
public final class KnsControlViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.nfc.card.read.kns.check.KnsControlViewModel");
  }
}
