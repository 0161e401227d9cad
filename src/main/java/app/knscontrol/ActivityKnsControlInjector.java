package app.knscontrol;

import ua.lorlatec.mox.ui.nfc.card.read.kns.check.ActivityKnsControl;

/**
 * Injection contract for ActivityKnsControl; ActivityComponentBase implements it.
 */
public interface ActivityKnsControlInjector {
  void inject(ActivityKnsControl activity);
}
