/*
 * Fills the three manager fields of a RepeatRequestsWorker once RepeatRequestsWorkerFactory has
 * built it. Each setter writes one field, so they can run in any order.
 */
package app.workers;

import app.bind.BindManager;
import app.bind.EnterExitHelper;
import app.bind.SwatStateSync;

import ua.lorlatec.mox.core.workers.RepeatRequestsWorker;

public final class RepeatRequestsWorkerFieldInjector {
  public static void injectSwatStateSync(RepeatRequestsWorker instance, SwatStateSync swatStateSync) {
    // The SwatStateSync is stored in the field named swatStateManager.
    instance.swatStateManager = swatStateSync;
  }

  public static void injectBindManager(RepeatRequestsWorker instance, BindManager bindManager) {
    instance.bindManager = bindManager;
  }

  public static void injectEnterExitHelper(RepeatRequestsWorker instance, EnterExitHelper enterExitHelper) {
    instance.enterExitHelper = enterExitHelper;
  }
}
