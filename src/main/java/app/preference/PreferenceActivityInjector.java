package app.preference;

import ua.lorlatec.mox.ui.preference.PreferenceActivity;

/**
 * Injection contract for PreferenceActivity; ActivityComponentBase implements it.
 */
public interface PreferenceActivityInjector {
  void inject(PreferenceActivity activity);
}
