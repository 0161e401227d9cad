package app.selectwrite;

import ua.lorlatec.mox.ui.nfc.card.write.select.SelectWriteOperationActivity;

/**
 * Injection contract for SelectWriteOperationActivity; ActivityComponentBase implements it.
 */
public interface SelectWriteOperationActivityInjector {
  void inject(SelectWriteOperationActivity activity);
}
