/*
 * Single injection entry point that BaseApplication.onCreate() calls on the component.
 */
package app.di;

import ua.lorlatec.mox.MoxApplication;

public interface ApplicationInjector {
    void inject(MoxApplication moxApplication);
}
