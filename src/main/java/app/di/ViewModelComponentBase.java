package app.di;

/**
 * ViewModelCImpl extends this class, and ViewModelComponentBuilder.build() returns it.
 */
public abstract class ViewModelComponentBase implements dagger.hilt.android.components.ViewModelComponent,
        dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
