/*
 * Builds the view model's key through ViewModelKeyBuilder from its fully qualified class name
 * given as a string.
 */
package app.journal;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for TransportGuardListViewModel.
 */
public final class TransportGuardListViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.journal.TransportGuardListViewModel");
  }
}
