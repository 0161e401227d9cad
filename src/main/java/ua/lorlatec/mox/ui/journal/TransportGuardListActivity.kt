/*
 * Shows the journal list of transport records. onCreate asks the view model to run its query, then
 * observes the LiveData and rebuilds the RecyclerView setup on each emission. Each rebuild creates
 * a new ItemListAdapter and toggles the empty-state label. A tapped record is converted with
 * TransportCard.fromItem and passed as "card_data" to TransportInfoActivity.
 */
package ua.lorlatec.mox.ui.journal

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.checklist.ItemListAdapter
import ua.lorlatec.mox.R.id as ViewIds
import app.models.TransportRecord
import cards.TransportCard
import io.realm.OrderedRealmCollection
import ua.lorlatec.mox.R
import ua.lorlatec.mox.ui.nfc.card.read.transport.TransportInfoActivity

class TransportGuardListActivity : JournalBaseActivity(R.layout.transport_guard_activity_layout) {
    private val viewModel:TransportGuardListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every onCreate, including after rotation, so the query reruns against the
        // view model's retained Realm.
        viewModel.loadTransports()
        // With the activity as lifecycle owner, emissions stop once it is destroyed.
        viewModel.getResults().observe(this){
            setupTransportList(this,it)
        }
    }

    private fun setupTransportList(activity: TransportGuardListActivity, transports: OrderedRealmCollection<TransportRecord>){
        val recycler = activity.findViewById<RecyclerView>(ViewIds.rvTransportList)

        // On each emission the fixed-size flag is set again and the layout manager is replaced.
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(activity)
        // The divider is added once, not again with every emission.
        if (recycler.itemDecorationCount == 0) recycler.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))

        // A new adapter is created per emission, and it replaces the previous one when it is
        // assigned below.
        val adapter = ItemListAdapter(
            listener = { rec ->

                val intent = Intent(activity, TransportInfoActivity::class.java)
                intent.putExtra("card_data", TransportCard.fromItem(rec))

                activity.startActivity(intent)

            }
        )
        // updateData is called only for a non-empty collection. For an empty one the adapter is
        // attached without data and the empty label is shown.
        if (!transports.isEmpty()) {
            adapter.updateData(transports)
            activity.findViewById<AppCompatTextView>(ViewIds.txvEmpty).visibility = View.GONE
        }else{
            activity.findViewById<AppCompatTextView>(ViewIds.txvEmpty).visibility = View.VISIBLE
        }
        // The adapter is assigned after its data is set, so the list shows the records as soon as
        // it is attached.
        recycler.adapter = adapter
    }

}
