/*
 * Supplies the view-model key for KnsReaderViewModel, leaving the key format to
 * ViewModelKeyBuilder.
 */
package app.reader;

import viewmodelkeys.ViewModelKeyProvider;

import keyutil.ViewModelKeyBuilder;

/**
 * ViewModel key entry for KnsReaderViewModel.
 */
public final class KnsReaderViewModelKeyModule implements ViewModelKeyProvider {

  public static String provide() {
    return ViewModelKeyBuilder.build(KnsReaderViewModelNames.getViewModelClassName());
  }
}
