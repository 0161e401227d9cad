package app.writetransport;

import ua.lorlatec.mox.ui.nfc.card.write.transport.WriteTransportActivityWrite;

/**
 * Injection contract for WriteTransportActivityWrite; ActivityComponentBase implements it.
 */
public interface WriteTransportActivityWriteInjector {
  void inject(WriteTransportActivityWrite activity);
}
