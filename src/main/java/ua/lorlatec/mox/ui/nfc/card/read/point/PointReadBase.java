package ua.lorlatec.mox.ui.nfc.card.read.point;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import app.base.BaseNfcActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import app.point.ActivityPointInjector;

/**
 * Hilt-backed base activity for ActivityPoint.
 *
 * Injects the activity through {@link ActivityPointInjector} once its context becomes
 * available, via a callback registered in the constructor.
 * Also wraps the default {@link ViewModelProvider.Factory}.
 */
public abstract class PointReadBase extends BaseNfcActivity implements GeneratedComponentManager<Object> {
  /**
   * Lazily created under componentLock; volatile publishes the finished instance to other threads.
   */
  private volatile ActivityComponentManager componentManager;
  private final Object componentLock = new Object();

  /**
   * Set before injecting so repeated context callbacks never inject twice.
   */
  private boolean injected = false;

  PointReadBase(int layoutResId) {
    super(layoutResId);
    // Must be registered during construction, before the context becomes available, or injection
    // is skipped.
    registerInjectionCallback();
  }

  private void registerInjectionCallback() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        PointReadBase.this.inject();
      }
    });
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's ViewModel factory, with the default one kept as its fallback.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ActivityComponentManager createComponentManager() {
    // Overridable; getComponentManager calls it at most once per activity.
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      // Requires the component to implement ActivityPointInjector and this to be a ActivityPoint; otherwise
      // a cast throws.
      ActivityPointInjector injector = (ActivityPointInjector) generatedComponent();
      injector.inject((ActivityPoint) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    // Triggers lazy creation of the component manager on first call.
    return getComponentManager().generatedComponent();
  }
}
