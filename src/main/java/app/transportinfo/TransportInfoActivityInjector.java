package app.transportinfo;

import ua.lorlatec.mox.ui.nfc.card.read.transport.TransportInfoActivity;

/**
 * Injection contract for TransportInfoActivity; ActivityComponentBase implements it.
 */
public interface TransportInfoActivityInjector {
  void inject(TransportInfoActivity activity);
}
