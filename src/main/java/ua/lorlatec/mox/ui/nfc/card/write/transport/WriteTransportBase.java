/*
 * Supplies WriteTransportActivityWrite with its dependencies from a Hilt activity component. The
 * listener calls inject(), which gets the component from generatedComponent(), and that call reads
 * it through getComponentManager(). The manager is constructed on the first call and reused
 * afterwards. The injected flag stops a repeated callback from injecting twice.
 */
package ua.lorlatec.mox.ui.nfc.card.write.transport;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import app.base.BaseNfcActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import app.writetransport.WriteTransportActivityWriteInjector;

/**
 * Hilt-backed base activity for WriteTransportActivityWrite.
 *
 * Injects the activity through {@link WriteTransportActivityWriteInjector} once its context becomes
 * available, via a callback registered in the constructor.
 * Also wraps the default {@link ViewModelProvider.Factory}.
 */
public abstract class WriteTransportBase extends BaseNfcActivity implements GeneratedComponentManager<Object> {
  /**
   * Volatile, so a caller skipping the lock observes either null or a fully constructed manager.
   */
  private volatile ActivityComponentManager componentManager;
  private final Object componentLock = new Object();

  /**
   * Flipped before injection, so a repeat callback is a no-op; if a cast throws, the flag stays
   * true and no second attempt is made.
   */
  private boolean injected = false;

  WriteTransportBase(int layoutResId) {
    super(layoutResId);
    // Context listeners fire from ComponentActivity.onCreate, so injection runs during creation,
    // after a context exists, rather than in this constructor.
    registerInjectionCallback();
  }

  private void registerInjectionCallback() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        WriteTransportBase.this.inject();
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
        // Checked again under the lock, so threads that both passed the outer null check create
        // only one manager.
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
      // Requires the component to implement WriteTransportActivityWriteInjector and this to be a WriteTransportActivityWrite; otherwise
      // a cast throws.
      WriteTransportActivityWriteInjector injector = (WriteTransportActivityWriteInjector) generatedComponent();
      injector.inject((WriteTransportActivityWrite) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }
}
