package app.writepoint;

import ua.lorlatec.mox.ui.nfc.card.write.point.WritePointActivityWrite;

/**
 * Injection contract for WritePointActivityWrite; ActivityComponentBase implements it.
 */
public interface WritePointActivityWriteInjector {
  void inject(WritePointActivityWrite activity);
}
