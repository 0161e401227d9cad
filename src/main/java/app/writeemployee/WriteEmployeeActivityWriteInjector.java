package app.writeemployee;

import ua.lorlatec.mox.ui.nfc.card.write.employee.WriteEmployeeActivityWrite;

/**
 * Injection contract for WriteEmployeeActivityWrite; ActivityComponentBase implements it.
 */
public interface WriteEmployeeActivityWriteInjector {
  void inject(WriteEmployeeActivityWrite activity);
}
