package app.di;

/**
 * Extending ApplicationInjector here is what makes the cast in BaseApplication.onCreate hold.
 */
public abstract class ApplicationComponentBase implements
        dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint,
        dagger.hilt.internal.GeneratedComponent,
        ApplicationInjector {
}
