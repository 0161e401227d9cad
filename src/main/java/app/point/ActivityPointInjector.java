package app.point;

import ua.lorlatec.mox.ui.nfc.card.read.point.ActivityPoint;

/**
 * Injection contract for ActivityPoint; ActivityComponentBase implements it.
 */
public interface ActivityPointInjector {
  void inject(ActivityPoint activity);
}
