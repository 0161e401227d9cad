package app.journal;

import ua.lorlatec.mox.ui.journal.TransportGuardListActivity;

/**
 * Injection contract for TransportGuardListActivity; ActivityComponentBase implements it.
 */
public interface TransportGuardListActivityInjector {
  void inject(TransportGuardListActivity activity);
}
