/*
 * Stores a SyncManager in the syncManager field of a worker that SyncWorkerFactory has already
 * built.
 */
package app.workers;

import app.bind.SyncManager;

import ua.lorlatec.mox.core.workers.SyncWorker;

public final class SyncWorkerFieldInjector {
  public static void injectSyncManager(SyncWorker instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }
}
