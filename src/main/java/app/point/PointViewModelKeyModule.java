/*
 * Returns the fully qualified PointViewModel class name as its key, passed through
 * ViewModelKeyBuilder's non-null check.
 */
package app.point;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for PointViewModel.
 */
public final class PointViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.nfc.card.read.point.PointViewModel");
  }
}
