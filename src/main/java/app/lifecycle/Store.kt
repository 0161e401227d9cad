package app.lifecycle

import androidx.savedstate.R

/**
 * What a StoreOwner gives access to.
 */
interface Store

/**
 * View tag keys: setOwner keeps the owner under the library's tree-owner id.
 */
internal object ViewTags {
  val owner = R.id.view_tree_saved_state_registry_owner
}
