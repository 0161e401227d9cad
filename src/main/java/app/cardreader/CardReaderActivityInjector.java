package app.cardreader;

import ua.lorlatec.mox.ui.nfc.card.read.reader.CardReaderActivity;

/**
 * Injection contract for CardReaderActivity; ActivityComponentBase implements it.
 */
public interface CardReaderActivityInjector {
  void inject(CardReaderActivity activity);
}
