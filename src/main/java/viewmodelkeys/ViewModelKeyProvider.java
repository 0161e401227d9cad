package viewmodelkeys;

/**
 * Marks a class that supplies one view model's key to the component's key set.
 */
public interface ViewModelKeyProvider {
}
