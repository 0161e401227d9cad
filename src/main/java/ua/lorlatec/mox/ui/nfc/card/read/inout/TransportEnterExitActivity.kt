/*
 * Drives a checkpoint screen where card reads from the view model fill in a driver line, a
 * transport line with its seal and waybill lists, and up to three extra status rows. Users can
 * edit the two string lists, attach up to three photos and press enter or exit. That stores the
 * mode and photo paths in the view model, pushes the non-blank list entries and activates it.
 * Progress stays on screen until a read result arrives, which deactivates the view model and shows
 * a success or error dialog. A separate tracker button appears only for a nonzero tracker id and
 * shows last position and connection age.
 */
package ua.lorlatec.mox.ui.nfc.card.read.inout

import app.checklist.PhotoAdapter as PhotoListAdapter
import app.checklist.EditTextListAdapter as StringRecyclerViewAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.HardwareCheckActivity
import app.base.TagViewModel
import cards.TransportCard
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import ua.lorlatec.mox.R
import ua.lorlatec.mox.ui.custom.TwoLinesItemView
import app.util.DeviceUtils.toArrayList
import com.google.android.material.button.MaterialButton
import java.io.File

class TransportEnterExitActivity : TransportEnterExitBaseActivity(R.layout.transport_checkpoint_activity_layout), View.OnClickListener {

    /**
     * Obtained through the activity-scoped viewModels delegate, so it survives configuration
     * changes, and it is also handed to the base class through getTagViewModel.
     */
    private val viewModel by viewModels<TransportEnterExitViewModel>()
    /**
     * All view fields below resolve lazily with findViewById on first use, so they must not be
     * read before the content view exists; the first reads happen in onCreate after
     * super.onCreate.
     */
    private val driverItem by lazy { findViewById<TwoLinesItemView>(R.id.driverItem) }
    private val reloadItem by lazy { findViewById<TwoLinesItemView>(R.id.reloadItem) }
    private val firstStatus by lazy { findViewById<TwoLinesItemView>(R.id.firstStatus) }
    private val secondStatus by lazy { findViewById<TwoLinesItemView>(R.id.secondStatus) }
    private val thirdStatus by lazy { findViewById<TwoLinesItemView>(R.id.thirdStatus) }
    private val firstListLabel by lazy { findViewById<View>(R.id.firstListLabel) }
    private val firstListClear by lazy { findViewById<AppCompatImageView>(R.id.firstListClear) }
    private val firstList by lazy { findViewById<RecyclerView>(R.id.firstList) }
    private val secondListLabel by lazy { findViewById<View>(R.id.secondListLabel) }
    private val secondListClear by lazy { findViewById<AppCompatImageView>(R.id.secondListClear) }
    private val secondList by lazy { findViewById<RecyclerView>(R.id.secondList) }
    private val photoAddButton by lazy { findViewById<MaterialButton>(R.id.photoAddButton) }
    private val photoList by lazy { findViewById<RecyclerView>(R.id.photoList) }
    private val trackerButton by lazy { findViewById<MaterialButton>(R.id.trackerButton) }
    private val enterButton by lazy { findViewById<MaterialButton>(R.id.enterButton) }
    private val exitButton by lazy { findViewById<MaterialButton>(R.id.exitButton) }

    /**
     * Warns only when the value equals CARD_STATE_LOCKED (1); any other value, including 0, shows
     * nothing.
     */
    private fun showUnlockMessage(bonusBalance: Int) {
        if (bonusBalance == CARD_STATE_LOCKED) {
            showErrorDialog(
                getString(R.string.agrotool),
                getString(R.string.need_to_unlock)
            )
        }
    }

    /**
     * Starts the tracker lookup for the given id, then shows one dialog per emitted tracker info:
     * position text if the lookup succeeded, otherwise a no-messages error.
     */
    private fun loadTracker(wialonId: Long) {
        viewModel.checkWialonTracker(wialonId)
        viewModel.observeWialonInfo().observe(this) { wialonInfo ->
            if (wialonInfo.isSuccess) {
                val msg = getString(
                    R.string.tracker_info_template,
                    wialonInfo.lat,
                    wialonInfo.long,
                    wialonInfo.lastConnection
                )
                // lastConnection is in minutes; up to ENTITY_EXPIRE_HOURS (4) hours gives the success
                // dialog, older the error dialog, and both show the same coordinates text.
                if (wialonInfo.lastConnection <= ENTITY_EXPIRE_HOURS * 60) {
                    showSuccessDialog(
                        getString(R.string.wialon),
                        msg
                    )
                } else {
                    showErrorDialog(
                        getString(R.string.wialon),
                        msg
                    )
                }
            } else {
                showErrorDialog(
                    getString(R.string.wialon),
                    getString(R.string.msg_no_messages_from_tracker)
                )
            }
        }
    }

    /**
     * Locked (1) takes the locked colour and image pair from HardwareCheckActivity; every other
     * value falls back to the unlocked pair, so an unknown state still looks unlocked.
     */
    private fun setStatusIcon(icon: AppCompatImageView, state: Int) {
        if (state == CARD_STATE_LOCKED) {
            icon.setColorFilter(
                ContextCompat.getColor(
                    icon.context,
                    HardwareCheckActivity.lockedStatus.first
                )
            )
            icon.setImageResource(HardwareCheckActivity.lockedStatus.second)
        } else {
            icon.setColorFilter(
                ContextCompat.getColor(
                    icon.context,
                    HardwareCheckActivity.unlockedStatus.first
                )
            )
            icon.setImageResource(HardwareCheckActivity.unlockedStatus.second)
        }
    }

    /**
     * Builds a multi-line subtitle from the name, a status word and, only when seals exist, a
     * comma-joined seal line. For example "T1", ["S1","S2"], 2 gives "T1\nСтатус: на
     * выезде\nПломбы: S1,S2", while an empty list drops the last line and a state of 0 gives
     * "неизвестно".
     */
    private fun setStatusText(
        statusItem: TwoLinesItemView, name: String, stampList: ArrayList<String>, transportState: Int
    ) {
        statusItem.subText = "$name\nСтатус: ${when {
            transportState == 1 -> "на территории"
            transportState == 2 -> "на выезде"
            else -> "неизвестно"
        }}${if (stampList.isNotEmpty()) "\nПломбы: ${stampList.joinToString(",")}" else ""}"
    }

    /**
     * Shows the progress dialog before sending anything, because the only place it is dismissed is
     * the read-result observer that fires after activate. Both lists drop entries that are empty
     * after trimming, so ["A1", "  ", ""] becomes ["A1"]. The first list goes to setTransportList
     * and the second to setDriverList, and both are set before activate is called.
     */
    private fun submitSealLists() {
        firstList.apply {
            showProgressDialog(
                getString(R.string.transport),
                getString(R.string.card_await_dots)
            )
            viewModel.setTransportList(
                toArrayList(
                    (adapter as StringRecyclerViewAdapter).items.filter {
                        it.trim().isNotEmpty()
                    }
                )
            )
        }
        secondList.apply {
            viewModel.setDriverList(
                toArrayList(
                    (adapter as StringRecyclerViewAdapter).items.filter {
                        it.trim().isNotEmpty()
                    }
                )
            )
        }
        viewModel.activate()
    }

    /**
     * Called only from the photo add button; picked images come back through onActivityResult
     * below.
     */
    private fun pickPhoto() {
        EasyImage.k(this, 0)
    }

    override fun getTagViewModel(): TagViewModel = viewModel

    /**
     * Forwards every activity result to EasyImage, which reports either an error or the picked
     * files to the callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EasyImage.handleActivityResult(
            requestCode,
            resultCode,
            data,
            this,
            object : DefaultCallback() {
                override fun onImagePickerError(
                    error: Exception?,
                    source: EasyImage.ImageSource?,
                    type: Int
                ) {
                    showErrorDialog(getString(R.string.add_photo), getString(R.string.photo_pick_error))
                }

                override fun onImagesPicked(
                    imageFiles: MutableList<File>,
                    source: EasyImage.ImageSource?,
                    type: Int
                ) {
                    // Only the first picked file is added. Once the adapter already holds three
                    // paths, further picks are refused with the max-photo error, so the list never
                    // grows past three through this path.
                    val adapter = photoList.adapter as PhotoListAdapter
                    if (adapter.photoPaths.size < 3) {
                        adapter.addPath(imageFiles[0].path)
                    } else {
                        showErrorDialog(getString(R.string.add_photo), getString(R.string.max_photo_3))
                    }
                }
            }
        )
    }

    /**
     * Each of the three status rows maps to a fixed index, matching the order in which showSeals
     * fills them from its list.
     */
    override fun onClick(v: View?) {
        if (v == firstStatus) {
            viewModel.selectTransport(0)
        } else if (v == secondStatus) {
            viewModel.selectTransport(1)
        } else if (v == thirdStatus) {
            viewModel.selectTransport(2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is the click listener for all three status rows, and onClick tells them
        // apart by identity.
        listOf(
            firstStatus, secondStatus, thirdStatus
        ).forEach { statusView ->
            statusView.setOnClickListener(this)
        }
        // Both string lists start empty with capacity 10, and the same layout and flag are passed
        // to each, so they behave alike apart from which view model setter receives their
        // contents.
        secondList.apply {
            layoutManager = LinearLayoutManager(this@TransportEnterExitActivity)
            adapter = StringRecyclerViewAdapter(
                ArrayList(10), true, R.layout.list_item_view
            )
        }
        firstList.apply {
            layoutManager = LinearLayoutManager(this@TransportEnterExitActivity)
            adapter = StringRecyclerViewAdapter(
                ArrayList(10), true, R.layout.list_item_view
            )
        }
        photoList.apply {
            layoutManager = LinearLayoutManager(
                this@TransportEnterExitActivity, RecyclerView.HORIZONTAL, false
            )
            // The photo adapter starts with its own empty path list, and that list is later passed
            // directly as the photo URLs when enter or exit is pressed.
            adapter = PhotoListAdapter().apply {
                photoPaths = arrayListOf()
            }
        }
        // Enter and exit differ only in the mode flag; the mode and photo paths must be set before
        // submitSealLists, since that call ends with activate.
        enterButton.setOnClickListener {
            viewModel.setExitMode(false)
            viewModel.setPhotoUrls((photoList.adapter as PhotoListAdapter).photoPaths)
            submitSealLists()
        }
        exitButton.setOnClickListener {
            viewModel.setExitMode(true)
            viewModel.setPhotoUrls((photoList.adapter as PhotoListAdapter).photoPaths)
            submitSealLists()
        }
        photoAddButton.setOnClickListener {
            pickPhoto()
        }
        // Every observer here is bound to the activity lifecycle, so updates stop when it is
        // destroyed.
        viewModel.apply {
            observeReadState().observe(this@TransportEnterExitActivity) { cardState ->
                when (cardState.lastReadCardType) {
                    // driver card
                    TransportEnterExitViewModel.TYPE_DRIVER_CARD -> {
                        // A blank driver name leaves the previous driver text in place instead of
                        // clearing it.
                        if(cardState.driverName.isNotBlank()) {
                            driverItem.subText = cardState.driverName.trim()
                        }
                    }
                    // transport card
                    TransportEnterExitViewModel.TYPE_TRANSPORT_CARD -> {
                        // The icon is looked up inside the reload item itself, and tapping the
                        // item asks the view model to refresh transport info, which arrives
                        // through observeTransportInfo below.
                        reloadItem.apply {
                            // transportName: String, stampsList: ArrayList<String>, transportState: Int
                            setStatusText(this, cardState.transportName, cardState.stampsList, cardState.transportState)
                            setStatusIcon(findViewById(R.id.icon), cardState.state)

                            setOnClickListener { _ ->
                                viewModel.refreshTransportInfo()
                            }
                        }
                        firstListLabel.visibility = View.VISIBLE
                        (firstList.adapter as StringRecyclerViewAdapter?)?.replaceItems(cardState.fuelStampsList)
                        // Despite its name this button appends an empty row instead of clearing
                        // the list.
                        firstListClear.apply {
                            visibility = View.VISIBLE
                            setOnClickListener {
                                (firstList.adapter as StringRecyclerViewAdapter?)?.addEmptyItem()
                                // Posting defers the focus request until after the next layout
                                // pass; without it the newly added row has no child view yet and
                                // the last existing row would be focused.
                                firstList.post {
                                    // focus the input of the last item
                                    firstList.layoutManager?.let { it.getChildAt(it.childCount - 1) }
                                        ?.findViewById<AppCompatEditText>(R.id.itemEditText)
                                        ?.requestFocus()
                                }
                            }
                        }

                        secondListLabel.visibility = View.VISIBLE
                        (secondList.adapter as StringRecyclerViewAdapter?)?.replaceItems(cardState.ttnsList)
                        secondListClear.apply {
                            visibility = View.VISIBLE
                            setOnClickListener {
                                (secondList.adapter as StringRecyclerViewAdapter?)?.addEmptyItem()
                                secondList.post {
                                    secondList.layoutManager?.let { it.getChildAt(it.childCount - 1) }
                                        ?.findViewById<AppCompatEditText>(R.id.itemEditText)
                                        ?.requestFocus()
                                }
                            }
                        }

                        photoAddButton.visibility = View.VISIBLE
                        photoList.visibility = View.VISIBLE

                        // The extra status rows are only refreshed when the card carries at least
                        // one entry; an empty list leaves earlier rows as they were.
                        if (cardState.agrotoolList.isNotEmpty()) {
                            showSeals(cardState.agrotoolList)
                        }
                    }
                }
                // Any state other than 0 shows the unlock error. The enter and exit buttons are
                // only ever made visible here and are not hidden again on a later locked read.
                if (cardState.state != CARD_STATE_UNLOCKED) {
                    showErrorDialog(
                        getString(R.string.transport),
                        getString(R.string.need_to_unlock)
                    )
                } else if (viewModel.canWrite()) {
                    enterButton.visibility = View.VISIBLE
                    exitButton.visibility = View.VISIBLE
                }
                trackerButton.apply {
                    // A tracker id of 0 means no tracker, so the button is hidden; otherwise its
                    // click captures this read's id.
                    if (cardState.wialonId != 0L) {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            loadTracker(cardState.wialonId)
                        }
                    } else {
                        visibility = View.GONE
                    }
                }
            }
            // The dialog text picks one of two security messages: state 1 gives took_from_security
            // and anything else took_on_security. The date follows, and a driver block is added
            // only when the name is not blank.
            observeTransportInfo().observe(this@TransportEnterExitActivity) { info ->
                showInfoDialog(info.transportName, with(info) {
                    "${if (this.state == TRANSPORT_STATE_OUT) getString(R.string.took_from_security)
                    else getString(R.string.took_on_security)}\n${this.date}\n${
                        if (this.driverName.isNotBlank()) "\nВодитель\n${this.driverName}" else ""
                    }"
                })
            }
            // Every result, successful or not, first deactivates the view model and dismisses the
            // progress dialog. The message comes from the result's string resource, and only the
            // title differs between the two outcomes.
            observeReadResult().observe(this@TransportEnterExitActivity) { cardWriteResult ->
                deactivate()
                dismissProgressDialog()
                if (cardWriteResult.isSuccess) {
                    showSuccessDialog(
                        getString(R.string.transport),
                        getString(cardWriteResult.stringResId)
                    )
                } else {
                    showErrorDialog(
                        getString(R.string.transport_or_agrotool),
                        getString(cardWriteResult.stringResId)
                    )
                }
            }
        }
    }

    /**
     * Fills the three status rows from positions 0 to 2 of the list; rows with no entry are
     * hidden, and entries past the third are ignored. With two seals, the first two rows show and
     * the third is set to GONE. Each shown row uses trips as the status code and bonusBalance as
     * the lock state, and a locked entry also raises its own unlock dialog, so several locked
     * entries each show one.
     */
    fun showSeals(sealList: ArrayList<TransportCard>) {
        for (i in 0..2) {
            val seal = sealList.getOrNull(i)
            when (i) {
                0 -> {
                    if (seal != null) {
                        firstStatus.apply {
                            setStatusText(this, seal.name, seal.stamps, seal.trips)
                            setStatusIcon(findViewById(R.id.icon), seal.bonusBalance)
                            showUnlockMessage(seal.bonusBalance)
                            visibility = View.VISIBLE
                        }
                    } else {
                        firstStatus.visibility = View.GONE
                    }
                }
                1 -> {
                    if (seal != null) {
                        secondStatus.apply {
                            setStatusText(this, seal.name, seal.stamps, seal.trips)
                            setStatusIcon(findViewById(R.id.icon), seal.bonusBalance)
                            showUnlockMessage(seal.bonusBalance)
                            visibility = View.VISIBLE
                        }
                    } else {
                        secondStatus.visibility = View.GONE
                    }
                }
                2 -> {
                    if (seal != null) {
                        thirdStatus.apply {
                            setStatusText(this, seal.name, seal.stamps, seal.trips)
                            setStatusIcon(findViewById(R.id.icon), seal.bonusBalance)
                            showUnlockMessage(seal.bonusBalance)
                            visibility = View.VISIBLE
                        }
                    } else {
                        thirdStatus.visibility = View.GONE
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Card lock states compared against the read state and against each seal's bonusBalance.
         */
        private const val CARD_STATE_UNLOCKED = 0
        private const val CARD_STATE_LOCKED = 1
        /**
         * Compared with the state of refreshed transport info to choose between the two security
         * messages.
         */
        private const val TRANSPORT_STATE_OUT = 1
        private const val ENTITY_EXPIRE_HOURS = 4L
    }
}
