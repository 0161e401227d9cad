/*
 * Returns the literal fully qualified WriteEmployeeViewModel class name as its key, after
 * ViewModelKeyBuilder's non-null check.
 */
package app.writeemployee;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for WriteEmployeeViewModel.
 */
public final class WriteEmployeeViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.nfc.card.write.employee.WriteEmployeeViewModel");
  }
}
