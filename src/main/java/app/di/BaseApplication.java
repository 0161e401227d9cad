/*
 * Makes the app's Application own the dependency graph. An ApplicationComponentManager builds
 * AppComponentImpl through a supplier, and onCreate() uses that component to inject the
 * MoxApplication subclass.
 */
package app.di;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.UnsafeCasts;

import ua.lorlatec.mox.MoxApplication;

/**
 * Base Application class that creates the application-level component.
 */
public abstract class BaseApplication extends Application implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  /**
   * The supplier is only stored here; the component is built when generatedComponent() first asks
   * for it.
   */
  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(
          new ComponentSupplier() {
            @Override
            public Object get() {
              return AppComponentImpl.builder()
                  .contextModule(new ApplicationContextModule(BaseApplication.this))
                  .build();
            }
          });

  /**
   * Final, so subclasses cannot replace the manager.
   */
  public final ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    // Delegates to the manager, which calls the supplier on first use and returns the same
    // component afterwards.
    return getComponentManager().generatedComponent();
  }

  // Injects the application before the rest of startup runs.
  @Override
  public void onCreate() {
    ((ApplicationInjector) generatedComponent()).inject(UnsafeCasts.<MoxApplication>unsafeCast(this));

    // Runs only after injection has set the worker factory.
    super.onCreate();
  }
}
