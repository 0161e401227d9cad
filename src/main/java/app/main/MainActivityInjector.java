package app.main;

import ua.lorlatec.mox.ui.main.MainActivity;

/**
 * Injection contract for MainActivity; ActivityComponentBase implements it.
 */
public interface MainActivityInjector {
  void inject(MainActivity activity);
}
