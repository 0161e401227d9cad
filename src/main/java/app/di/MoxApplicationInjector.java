/*
 * Writes the given worker factory into MoxApplication's workerFactory field; AppComponentImpl
 * calls it during application injection.
 */
package app.di;

import ua.lorlatec.mox.MoxApplication;

public final class MoxApplicationInjector {
    public static void injectWorkerFactory(MoxApplication instance, androidx.hilt.work.HiltWorkerFactory workerFactory) {
        instance.workerFactory = workerFactory;
    }
}
