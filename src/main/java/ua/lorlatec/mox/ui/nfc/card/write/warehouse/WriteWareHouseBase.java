/*
 * Supplies WriteWareHouseActivityWrite with its dependencies from a Hilt activity component. The
 * listener calls inject(), which reaches the component through generatedComponent() and
 * getComponentManager(). The manager is created on the first such call and the same one is
 * returned afterwards. The injected flag stops a repeated callback from injecting a second time.
 */
package ua.lorlatec.mox.ui.nfc.card.write.warehouse;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import app.base.BaseNfcActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import app.writewarehouse.WriteWareHouseActivityWriteInjector;

/**
 * Hilt-backed base activity for WriteWareHouseActivityWrite.
 *
 * Injects the activity through {@link WriteWareHouseActivityWriteInjector} once its context becomes
 * available, via a callback registered in the constructor.
 * Also wraps the default {@link ViewModelProvider.Factory}.
 */
public abstract class WriteWareHouseBase extends BaseNfcActivity implements GeneratedComponentManager<Object> {
  /**
   * Volatile, so the lock-free read in getComponentManager() sees either null or a completely
   * built manager.
   */
  private volatile ActivityComponentManager componentManager;
  private final Object componentLock = new Object();

  /**
   * Set before the injector call, so later callbacks return immediately; if a cast throws, it
   * stays true and injection is not retried.
   */
  private boolean injected = false;

  WriteWareHouseBase(int layoutResId) {
    super(layoutResId);
    // androidx fires this listener from ComponentActivity.onCreate, once a context is attached, so
    // injection happens during creation and not here.
    registerInjectionCallback();
  }

  private void registerInjectionCallback() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        WriteWareHouseBase.this.inject();
      }
    });
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // The second null check under the lock lets only the first of several racing threads
        // create the manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      // Requires the component to implement WriteWareHouseActivityWriteInjector and this to be a WriteWareHouseActivityWrite; otherwise
      // a cast throws.
      WriteWareHouseActivityWriteInjector injector = (WriteWareHouseActivityWriteInjector) generatedComponent();
      injector.inject((WriteWareHouseActivityWrite) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }
}
