/*
 * Builds the view model's key through ViewModelKeyBuilder from its fully qualified class name
 * string.
 */
package app.main;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for MainViewModel.
 */
public final class MainViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.main.MainViewModel");
  }
}
