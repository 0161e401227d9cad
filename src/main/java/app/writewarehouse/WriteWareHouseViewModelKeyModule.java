/*
 * Returns the literal fully qualified WriteWareHouseViewModel class name as its key, after
 * ViewModelKeyBuilder's non-null check.
 */
package app.writewarehouse;

import keyutil.ViewModelKeyBuilder;
import viewmodelkeys.ViewModelKeyProvider;

/**
 * ViewModel key entry for WriteWareHouseViewModel.
 */
public final class WriteWareHouseViewModelKeyModule implements ViewModelKeyProvider {
  public static String provide() {
    return ViewModelKeyBuilder.build("ua.lorlatec.mox.ui.nfc.card.write.warehouse.WriteWareHouseViewModel");
  }
}
