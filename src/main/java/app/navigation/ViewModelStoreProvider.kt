/*
 * Supplies a ViewModelStore for a given back-stack entry ID.
 */
package app.navigation

import androidx.lifecycle.ViewModelStore

public interface ViewModelStoreProvider {
    public fun storeFor(backStackEntryId: String): ViewModelStore
}
