package app.di;

import android.app.Application;

import ua.lorlatec.mox.MoxApplication;

/**
 * Base Application class that creates the application-level component.
 */
public abstract class BaseApplication extends Application implements m7.b_2 {
  /**
   * The component is created in this callback from the application's own context module.
   */
  private final dagger.hilt.android.internal.managers.d_2 componentManager =
      new dagger.hilt.android.internal.managers.d_2(
          new dagger.hilt.android.internal.managers.e_2() {
            @Override
            public Object get() {
              return AppComponentImpl.builder()
                  .contextModule(new l7.a_2(BaseApplication.this))
                  .build();
            }
          });

  public final dagger.hilt.android.internal.managers.d_2 getComponentManager() {
    return componentManager;
  }

  @Override
  public final Object f() {
    return getComponentManager().f();
  }

  // Injects the application before the rest of startup runs.
  @Override
  public void onCreate() {
    ((ApplicationInjector) f()).inject((MoxApplication) m7.c_2.a(this));

    // Runs after inject, so the worker factory is already set when superclass startup begins.
    super.onCreate();
  }
}
