package keyutil;

import dagger.internal.Preconditions;

/**
 * Turns a view model's class name into its key in the component's view-model key set.
 */
public final class ViewModelKeyBuilder {
  private ViewModelKeyBuilder() {
  }

  /**
   * Hilt keys view models by their fully qualified class name, so the key is the name itself.
   */
  public static String build(String viewModelClassName) {
    return Preconditions.checkNotNullFromProvides(viewModelClassName);
  }
}
