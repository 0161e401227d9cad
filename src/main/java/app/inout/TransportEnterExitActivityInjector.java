package app.inout;

import ua.lorlatec.mox.ui.nfc.card.read.inout.TransportEnterExitActivity;

/**
 * Injection contract for TransportEnterExitActivity; ActivityComponentBase implements it.
 */
public interface TransportEnterExitActivityInjector {
  void inject(TransportEnterExitActivity activity);
}
