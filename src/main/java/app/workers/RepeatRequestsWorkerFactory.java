package app.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import ua.lorlatec.mox.core.workers.RepeatRequestsWorker;

/**
 * Creates the worker; its managers are set afterwards by RepeatRequestsWorkerFieldInjector.
 */
public final class RepeatRequestsWorkerFactory {
  public static RepeatRequestsWorker create(Context context, WorkerParameters params) {
    return new RepeatRequestsWorker(context, params);
  }
}
