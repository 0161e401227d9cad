package app.lifecycle

import androidx.lifecycle.o_2

/**
 * Combines o_2 with access to a Store.
 */
interface StoreOwner : o_2 {
  val store: Store
}
