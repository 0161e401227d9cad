/*
 * Injection runs at most once per instance. The context-available listener calls inject, which
 * marks itself done and then casts the generated component to its injector. That component comes
 * from a manager that getComponentManager builds on first use under componentLock.
 * generatedComponent always goes through it, so every caller shares one manager.
 */
package ua.lorlatec.mox.ui.journal;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import app.base.HardwareCheckActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import app.journal.TransportGuardListActivityInjector;

/**
 * Hilt-backed base activity for the transport guard list screen.
 *
 * It owns the shared component manager, wraps the default ViewModel factory,
 * and injects the activity once its context becomes available.
 */
public abstract class JournalBaseActivity extends HardwareCheckActivity implements GeneratedComponentManager<Object> {
  /**
   * Volatile, so the unlocked first null check sees a fully built manager even when another thread
   * created it.
   */
  private volatile ActivityComponentManager componentManager;
  private final Object componentLock = new Object();

  private boolean injected = false;

  /**
   * Package-private, so only classes in this package can extend it. The injection listener is
   * registered during construction.
   */
  JournalBaseActivity(int layoutResId) {
    super(layoutResId);
    registerInjectionCallback();
  }

  private void registerInjectionCallback() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        JournalBaseActivity.this.inject();
      }
    });
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hands the framework's default factory to Hilt's activity factory rather than discarding it.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final ActivityComponentManager getComponentManager() {
    // Double-checked: the lock is taken only while no manager exists. The second check inside
    // stops two threads from each creating one.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Override point for supplying another manager. getComponentManager calls it at most once per
   * instance.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      // The flag is set before the casts, so a cast that throws is not retried on a later call.
      injected = true;

      // The generated component must implement TransportGuardListActivityInjector and this must be a
      // TransportGuardListActivity, or the casts throw.
      TransportGuardListActivityInjector injector = (TransportGuardListActivityInjector) generatedComponent();
      injector.inject((TransportGuardListActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }
}
