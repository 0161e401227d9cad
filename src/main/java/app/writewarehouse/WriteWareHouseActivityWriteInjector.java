package app.writewarehouse;

import ua.lorlatec.mox.ui.nfc.card.write.warehouse.WriteWareHouseActivityWrite;

/**
 * Injection contract for WriteWareHouseActivityWrite; ActivityComponentBase implements it.
 */
public interface WriteWareHouseActivityWriteInjector {
  void inject(WriteWareHouseActivityWrite activity);
}
