package app.lifecycle

import androidx.lifecycle.LifecycleOwner

/**
 * Combines LifecycleOwner with access to a Store.
 */
interface StoreOwner : LifecycleOwner {
  val store: Store
}
