package app.writekns;

import ua.lorlatec.mox.ui.nfc.card.write.kns.WriteKnsActivityWrite;

/**
 * Injection contract for WriteKnsActivityWrite; ActivityComponentBase implements it.
 */
public interface WriteKnsActivityWriteInjector {
  void inject(WriteKnsActivityWrite activity);
}
