package app.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import ua.lorlatec.mox.core.workers.SyncWorker;

/**
 * Creates the worker; its manager is set afterwards by SyncWorkerFieldInjector.
 */
public final class SyncWorkerFactory {
  public static SyncWorker create(Context context, WorkerParameters params) {
    return new SyncWorker(context, params);
  }
}
