/*
 * Root component type; AppComponentImpl extends it, and BaseApplication casts to its
 * ApplicationInjector part.
 */
package app.di;

public abstract class ApplicationComponentBase implements
        dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        dagger.hilt.internal.GeneratedComponent,
        ApplicationInjector {
}
