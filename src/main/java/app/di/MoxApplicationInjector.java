package app.di;

import ua.lorlatec.mox.MoxApplication;

public final class MoxApplicationInjector {
    /**
     * The assignment crosses packages, so MoxApplication.workerFactory must stay public.
     */
    public static void injectWorkerFactory(MoxApplication instance, k0.a_2 workerFactory) {
        instance.workerFactory = workerFactory;
    }
}
