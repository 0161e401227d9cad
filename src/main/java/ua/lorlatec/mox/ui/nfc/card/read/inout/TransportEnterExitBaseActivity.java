/*
 * Adds Hilt injection to an NFC base activity. The constructor registers a context-available
 * listener that calls inject. inject runs once and passes this activity, as a
 * TransportEnterExitActivity, to the injector taken from the generated component. That component
 * comes from an ActivityComponentManager created lazily under a lock, and the default ViewModel
 * factory is routed through Hilt.
 */
package ua.lorlatec.mox.ui.nfc.card.read.inout;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import app.base.BaseNfcActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import app.inout.TransportEnterExitActivityInjector;

public abstract class TransportEnterExitBaseActivity extends BaseNfcActivity implements GeneratedComponentManager<Object> {
  /**
   * Volatile, so the unlocked null check never sees a half-built manager.
   */
  private volatile ActivityComponentManager componentManager;
  private final Object componentLock = new Object();

  /**
   * Guards inject. It is set before the casts, so a failed cast is not retried.
   */
  private boolean injected = false;

  /**
   * Package-private, so only subclasses in this package can call it.
   */
  TransportEnterExitBaseActivity(int layoutResId) {
    super(layoutResId);
    registerInjectionCallback();
  }

  private void registerInjectionCallback() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        TransportEnterExitBaseActivity.this.inject();
      }
    });
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The framework's default factory is passed on to Hilt's activity factory rather than
    // replaced.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // The second check under componentLock stops two threads from each creating a manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Override point. getComponentManager calls it at most once per instance.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      injected = true;

      // The component must implement TransportEnterExitActivityInjector and this must be a
      // TransportEnterExitActivity, or a cast throws.
      TransportEnterExitActivityInjector injector = (TransportEnterExitActivityInjector) generatedComponent();
      injector.inject((TransportEnterExitActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    // Goes through getComponentManager, so the first call also creates the manager.
    return getComponentManager().generatedComponent();
  }
}
