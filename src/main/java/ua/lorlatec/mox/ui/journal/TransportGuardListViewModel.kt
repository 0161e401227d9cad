/*
 * Queries Realm for transport records with state 1 dated within the last day, newest first, and
 * publishes the results through LiveData for the list screen. One default Realm instance opens
 * with the view model, serves every query, and closes in onCleared, so the results must not be
 * read after that.
 */
package ua.lorlatec.mox.ui.journal

import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.models.TransportRecord
import io.realm.OrderedRealmCollection
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.util.Date

class TransportGuardListViewModel : ViewModel() {
    private val results = MutableLiveData<OrderedRealmCollection<TransportRecord>>()
    // One instance for the results it serves, closed with the view model.
    private val realm = Realm.getDefaultInstance()

    /**
     * Exposes the mutable holder only as read-only LiveData.
     */
    fun getResults(): LiveData<OrderedRealmCollection<TransportRecord>> {
        return results
    }

    fun loadTransports() {
        // The cutoff is now minus one day (24 hours).
        val currentDate = Date().time - DateUtils.DAY_IN_MILLIS
        val transports: RealmResults<TransportRecord> = realm.where<TransportRecord>(TransportRecord::class.java)
            .equalTo("state", 1)
            .greaterThanOrEqualTo("dateR", Date(currentDate))
            .sort("dateR", Sort.DESCENDING)
            .findAll()
        // postValue delivers on the main thread later, and if it is called twice before delivery,
        // observers see only the last value.
        results.postValue(transports)
    }

    override fun onCleared() {
        realm.close()
    }
}
