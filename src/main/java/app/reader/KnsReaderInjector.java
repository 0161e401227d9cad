package app.reader;

import ua.lorlatec.mox.ui.nfc.card.read.kns.KnsReaderActivity;

/**
 * Defines the injection contract for KnsReaderActivity.
 */
public interface KnsReaderInjector {

  /**
   * Receives the activity so its injected members can be filled.
   */
  void injectKnsReaderActivity(KnsReaderActivity activity);
}
