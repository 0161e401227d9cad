/*
 * Attaches a StoreOwner to a view as its tag under ViewTags.owner.
 */
package app.lifecycle

import android.view.View

public fun View.setOwner(owner: StoreOwner): Unit {
  setTag(ViewTags.owner, owner)
}
