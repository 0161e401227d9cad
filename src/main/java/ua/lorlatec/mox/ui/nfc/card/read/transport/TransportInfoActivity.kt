/*
 * Shows the transport card passed in the launch intent and lets the user toggle its state by
 * scanning cards. onCreate hands the card extra to TransportInfoViewModel, then observes its state
 * and write results. renderState fills the rows and the state icon from each StateEntity, and
 * handleWriteResult closes the progress dialog and shows the outcome. The stamps sit in an
 * EditTextListAdapter that the user can extend. onSubmitClicked sends the non-blank rows and the
 * last network location to the view model and calls refreshCardState, but only once the view model
 * holds both a transport card and a driver card.
 */
package ua.lorlatec.mox.ui.nfc.card.read.transport

import app.checklist.EditTextListAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.HardwareCheckActivity as TagActivity
import app.base.TagViewModel
import app.model.state.StateEntity
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult
import ua.lorlatec.mox.ui.custom.TwoLinesItemView
import ua.lorlatec.mox.ui.photo.PhotoActivity
import app.util.DeviceUtils.toArrayList

class TransportInfoActivity : TransportInfoBase(R.layout.transport_info_activity_layout) {

    private val viewModel: TransportInfoViewModel by viewModels()

    override fun getTagViewModel(): TagViewModel = viewModel

    /**
     * Rows are only revealed, never hidden: an empty string leaves the row as it was, so a value
     * shown by an earlier state stays on screen.
     */
    fun setFirstLine(string: String) {
        if (string.isNotEmpty()) {
            findViewById<TwoLinesItemView>(R.id.dateItem).apply {
                subText = string
                visibility = View.VISIBLE
            }
        }
    }

    fun setSecondLine(string: String) {

        if (string.isNotEmpty()) {
            findViewById<TwoLinesItemView>(R.id.organizationItem).apply {
                subText = string
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * A new adapter is built on each call, so every rendered state resets the rows to
     * state.stamps, including the state posted after a driver card is read.
     */
    fun setItemList(list: ArrayList<String>) {

        findViewById<RecyclerView>(R.id.itemsRecyclerView).apply {

            layoutManager = LinearLayoutManager(context)
            adapter = EditTextListAdapter(list, true, R.layout.list_item_view)
        }
    }

    fun setThirdLine(string: String) {
        if (string.isNotEmpty()) {
            findViewById<TwoLinesItemView>(R.id.transportNameItem).apply {
                subText = string
                visibility = View.VISIBLE
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a launch carrying the card extra loads data, because loadCardInfo dereferences that
        // extra with !!.
        if (intent.hasExtra("card_data")) {
            viewModel.loadCardInfo(intent)
            dismissInfoDialog()
        }
        // Both observers are tied to this activity's lifecycle, so values posted from the view
        // model's IO coroutine arrive on the main thread.
        viewModel.getStateLiveData().observe(this, ::renderState)
        viewModel.results.observe(this, ::handleWriteResult)
        findViewById<AppCompatImageView>(R.id.addItemButton).apply {
            visibility = View.VISIBLE
            setOnClickListener { onAddRowClicked(this, it) }
        }
        findViewById<AppCompatImageView>(R.id.stateButton).setOnClickListener(::onSubmitClicked)
    }

    private fun renderState(state: StateEntity) {
        val stateButton = findViewById<AppCompatImageView>(R.id.stateButton)
        // State 1 selects lockedStatus and any other value, 0 included, selects unlockedStatus;
        // each status pair holds a color resource first and a drawable second.
        if (state.state == 1) {
            val status = TagActivity.lockedStatus
            stateButton.apply {
                setColorFilter(ContextCompat.getColor(context, status.first))
                setImageResource(status.second)
            }
            // A blank driver name leaves both driver rows untouched; otherwise only the row
            // matching the current state is shown and the other is hidden.
            if (state.driverName.isNotBlank()) {
                findViewById<TwoLinesItemView>(R.id.lockedDriverItem).apply {
                    visibility = View.VISIBLE
                    subText = state.driverName
                }
                findViewById<TwoLinesItemView>(R.id.unlockedDriverItem).apply {
                    visibility = View.GONE
                }
            }
        } else {
            val status = TagActivity.unlockedStatus
            stateButton.apply {
                setColorFilter(ContextCompat.getColor(context, status.first))
                setImageResource(status.second)
            }
            if (state.driverName.isNotBlank()) {
                findViewById<TwoLinesItemView>(R.id.unlockedDriverItem).apply {
                    visibility = View.VISIBLE
                    subText = state.driverName
                }
                findViewById<TwoLinesItemView>(R.id.lockedDriverItem).apply {
                    visibility = View.GONE
                }
            }
        }
        setThirdLine(state.transportName)
        setSecondLine(state.organizationName)
        setFirstLine(state.date)
        setItemList(state.stamps)
        // With no photo the row keeps its earlier visibility; when tapped, the row sends the photo
        // path to PhotoActivity under "image_path".
        if (state.transportPhoto != null) {
            findViewById<TwoLinesItemView>(R.id.photoItem).apply {
                visibility = View.VISIBLE
                setOnClickListener { openPhotoPreview(state, it) }
            }
        }
    }

    // Adds an empty row and focuses its field once the list has been laid out.
    private fun onAddRowClicked(view: AppCompatImageView, v: View) {
        (findViewById<RecyclerView>(R.id.itemsRecyclerView).adapter as EditTextListAdapter?)
            ?.run { addEmptyItem() }
        // Without the post, findViewByPosition would still return null for the new position and
        // the chain would end without focusing anything.
        findViewById<RecyclerView>(R.id.itemsRecyclerView).post { focusLastRow(view) }
    }

    private fun focusLastRow(view: AppCompatImageView) {
        findViewById<RecyclerView>(R.id.itemsRecyclerView).let {
            it.layoutManager
        }?.let {
            // itemCount comes from the layout manager's adapter, so with 3 rows this looks up
            // position 2; any null along the chain ends it silently.
            it.findViewByPosition(it.itemCount - 1)
        }?.let {
            it.findViewById<AppCompatEditText>(R.id.itemEditText)
        }?.requestFocus()
    }

    private fun openPhotoPreview(state: StateEntity, view: View) {
        startActivity(Intent(this@TransportInfoActivity, PhotoActivity::class.java).apply {
            putExtra("image_path", state.transportPhoto?.photo)
        })
    }

    @SuppressLint("MissingPermission")
    private fun onSubmitClicked(view: View) {
        val locationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The last known network fix can be null, and it is stored as is, so the sync later
        // receives null coordinates.
        val location =
            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        // Without both cards nothing is sent, and the user is asked to check the driver card
        // first.
        if (viewModel.hasBothCards()) {
            showProgressDialog(getString(R.string.transport),getString(R.string.card_await_dots))
            viewModel.setLastLocation(location)
            // Empty and whitespace-only rows are dropped, so ["A", " ", ""] becomes ["A"].
            viewModel.setTransportList(
                toArrayList(
                    (findViewById<RecyclerView>(R.id.itemsRecyclerView).adapter as EditTextListAdapter)
                        .items.filter { it.trim().isNotEmpty() }))
            viewModel.refreshCardState()
        } else
            showInfoDialog(getString(R.string.driver), getString(R.string.check_driver_card_first))
    }

    private fun handleWriteResult(result: CardReadWriteResult) {
        // Every result, success or error, deactivates the view model and closes the progress
        // dialog, including read errors posted while no write was pending.
        viewModel.deactivate()
        dismissProgressDialog()
        if (result.isSuccess) showSuccessDialog(getString(R.string.transport),
            getString(result.stringResId))
        else
            showErrorDialog(getString(R.string.transport),
                getString(result.stringResId))
    }
}
