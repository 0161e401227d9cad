// Stand-in for Realm's android-adapters (io.realm.RealmRecyclerViewAdapter). Results here are snapshots
// with no change listeners, so new data comes in through updateData.
package io.realm

import androidx.recyclerview.widget.RecyclerView

abstract class RealmRecyclerViewAdapter<T : RealmModel, S : RecyclerView.ViewHolder>(
    private var adapterData: OrderedRealmCollection<T>?,
    autoUpdate: Boolean
) : RecyclerView.Adapter<S>() {

    override fun getItemCount() = adapterData?.size ?: 0

    open fun getItem(index: Int): T? = adapterData?.getOrNull(index)

    fun updateData(data: OrderedRealmCollection<T>?) {
        adapterData = data
        notifyDataSetChanged()
    }
}
