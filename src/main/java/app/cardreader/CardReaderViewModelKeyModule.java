/*
 * Builds the view model's key through ViewModelKeyBuilder from its fully qualified class name
 * string.
 */
package app.cardreader;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for CardReaderViewModel.
 */
public final class CardReaderViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.nfc.card.read.reader.CardReaderViewModel");
  }
}
