package app.di;

/**
 * Extending ApplicationInjector here is what makes the cast in BaseApplication.onCreate hold.
 */
public abstract class ApplicationComponentBase implements dagger.hilt.android.internal.managers.b_2.b_3, m7.a_2,
        ApplicationInjector {
}
