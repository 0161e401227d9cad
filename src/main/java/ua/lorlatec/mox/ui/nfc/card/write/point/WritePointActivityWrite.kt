/*
 * Drives a chain of search dialogs that ends in writing a card. A list loaded in the background
 * fills the first dialog. Each pick passes the chosen string and index to a view model call on the
 * IO dispatcher, and a LiveData observer builds the dialog for the next row. On the main thread,
 * each pick also hides or resets the rows of later steps, so changing an earlier choice forces the
 * later ones to be made again. The write button shows only after the final pick; tapping it
 * activates the view model under a progress dialog, and both the write result and cancelling that
 * dialog deactivate it again.
 */
package ua.lorlatec.mox.ui.nfc.card.write.point

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.base.TagViewModel
import app.filterlist.FilterableListDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.records.Point
import app.search.SearchDialog
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult
import ua.lorlatec.mox.core.dao.SearchableStringModel
import ua.lorlatec.mox.ui.custom.TwoLinesItemView
import ua.lorlatec.mox.R.id as ViewIds

class WritePointActivityWrite : WritePointBase(R.layout.write_point_activity_layout), View.OnClickListener {

    /**
     * Kept as the Lazy itself rather than with by, so both the viewModel getter and
     * getTagViewModel read the same activity-scoped instance.
     */
    private val viewModelDelegate = viewModels<WritePointViewModel>()

    private val viewModel get() = viewModelDelegate.value

    /**
     * Each dialog stays null until its list LiveData first emits, and it is rebuilt on every later
     * emission. Until then the ?.show() calls in onClick do nothing, so tapping a row early has no
     * effect.
     */
    private var pointDialog: SearchDialog<SearchableStringModel>? = null
    private var timeDialog: SearchDialog<SearchableStringModel>? = null
    private var ownerDialog: SearchDialog<SearchableStringModel>? = null
    private var categoryDialog: SearchDialog<SearchableStringModel>? = null
    private var rateDialog: SearchDialog<Point>? = null

    /**
     * Cancelling the progress dialog undoes the activate() call made when the write button was
     * tapped, so the view model stops waiting for a card.
     */
    private fun onProgressCancelled(dialogInterface: DialogInterface) {
        viewModel.deactivate()
    }

    /**
     * Built from the getCityResults stream, so it is this emission that lets the category row open
     * a dialog.
     */
    private fun onCategoryListLoaded(results: List<SearchableStringModel>) {
        categoryDialog = SearchDialog(
            this,
            getString(R.string.search_dots),
            "",
            null,
            results
        ) { dialog, item, _ ->
            onCategorySelected(dialog, item)
        }
    }

    /**
     * Fourth step. It shows the rate row with its subtitle reset, and it keeps the write button
     * hidden until a rate is picked.
     */
    private fun onCategorySelected(dialog: FilterableListDialog, item: SearchableStringModel) {
        // The IO and Main coroutines run independently. The row updates below do not wait for
        // selectObservation to finish.
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.selectObservation(item.string, item.indexed)
        }

        // View updates run on the main thread
        lifecycleScope.launch(Dispatchers.Main) {
            findViewById<TwoLinesItemView>(ViewIds.categoryItem).subText = item.string
            findViewById<TwoLinesItemView>(ViewIds.timeItem).isVisible = true
            findViewById<TwoLinesItemView>(ViewIds.ownerItem).isVisible = true
            findViewById<TwoLinesItemView>(ViewIds.categoryItem).isVisible = true
            findViewById<TwoLinesItemView>(ViewIds.rateItem).isVisible = true
            findViewById<TwoLinesItemView>(ViewIds.rateItem).subText = getString(R.string.not_selected)
            findViewById<AppCompatButton>(ViewIds.writeButton).visibility = View.GONE

            // The dialog is closed only after the rows are updated, and the same order is used in
            // every selection handler.
            dialog.cancel()
        }
    }

    private fun onRateListLoaded(results: List<Point>) {
        rateDialog = SearchDialog(
            this,
            getString(R.string.search_dots),
            "",
            null,
            results
        ) { dialog, item, _ ->
            onRateSelected(dialog, item)
        }
    }

    /**
     * Final step. It passes the point's pointId to createCard and reveals the write button.
     * Re-picking any earlier row hides the button again.
     */
    private fun onRateSelected(dialog: FilterableListDialog, point: Point) {
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.createCard(point.pointId)
        }

        lifecycleScope.launch(Dispatchers.Main) {
            findViewById<TwoLinesItemView>(ViewIds.rateItem).subText = point.pointDescr
            findViewById<TwoLinesItemView>(ViewIds.timeItem).isVisible = true
            findViewById<TwoLinesItemView>(ViewIds.ownerItem).isVisible = true
            findViewById<TwoLinesItemView>(ViewIds.categoryItem).isVisible = true
            findViewById<TwoLinesItemView>(ViewIds.rateItem).isVisible = true
            findViewById<AppCompatButton>(ViewIds.writeButton).visibility = View.VISIBLE

            dialog.cancel()
        }
    }

    /**
     * Both outcomes first deactivate the view model and dismiss the progress dialog, so no wait is
     * left open. The result's stringResId supplies the message, and only the dialog style differs
     * between success and failure.
     */
    private fun onWriteResult(result: CardReadWriteResult) {
        viewModel.deactivate()
        dismissProgressDialog()
        if (result.isSuccess) {
            showSuccessDialog(
                getString(R.string.security_object),
                getString(result.stringResId)
            )
        } else {
            showErrorDialog(
                getString(R.string.security_object),
                getString(result.stringResId)
            )
        }
    }

    /**
     * Forwards to showMessage, so an empty string hides the message view instead of showing blank
     * text.
     */
    private fun onMessageChanged(message: String) {
        showMessage(message)
    }

    private fun onPointListLoaded(results: List<SearchableStringModel>) {
        pointDialog = SearchDialog(
            this,
            getString(R.string.search_dots),
            "",
            null,
            results
        ) { dialog, item, _ ->
            onPointSelected(dialog, item)
        }
    }

    /**
     * First step. Picking a point resets the time subtitle and hides owner, category, rate and the
     * write button. For example, changing the point after all five picks leaves only the point and
     * time rows visible.
     */
    private fun onPointSelected(dialog: FilterableListDialog, item: SearchableStringModel) {
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.filterByRegion(item.string, item.indexed)
        }

        lifecycleScope.launch(Dispatchers.Main) {
            findViewById<TwoLinesItemView>(ViewIds.pointItem).subText = item.string
            findViewById<TwoLinesItemView>(ViewIds.timeItem).isVisible = true
            findViewById<TwoLinesItemView>(ViewIds.timeItem)
                .subText = getString(R.string.not_selected)
            findViewById<TwoLinesItemView>(ViewIds.ownerItem).isVisible = false
            findViewById<TwoLinesItemView>(ViewIds.categoryItem).isVisible = false
            findViewById<TwoLinesItemView>(ViewIds.rateItem).isVisible = false
            findViewById<AppCompatButton>(ViewIds.writeButton).visibility = View.GONE

            dialog.cancel()
        }
    }

    private fun onTimeListLoaded(results: List<SearchableStringModel>) {
        timeDialog = SearchDialog(
            this,
            getString(R.string.search_dots),
            "",
            null,
            results
        ) { dialog, item, _ ->
            onTimeSelected(dialog, item)
        }
    }

    /**
     * Second step. It shows the owner row with its subtitle reset, and it sets category, rate and
     * the write button to GONE.
     */
    private fun onTimeSelected(dialog: FilterableListDialog, item: SearchableStringModel) {
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.filterByDistrict(item.string, item.indexed)
        }

        lifecycleScope.launch(Dispatchers.Main) {
            findViewById<TwoLinesItemView>(ViewIds.timeItem).subText = item.string
            findViewById<TwoLinesItemView>(ViewIds.timeItem).isVisible = true
            findViewById<TwoLinesItemView>(ViewIds.ownerItem).isVisible = true
            findViewById<TwoLinesItemView>(ViewIds.ownerItem).subText = getString(R.string.not_selected)
            findViewById<TwoLinesItemView>(ViewIds.categoryItem).visibility = View.GONE
            findViewById<TwoLinesItemView>(ViewIds.rateItem).visibility = View.GONE
            findViewById<AppCompatButton>(ViewIds.writeButton).visibility = View.GONE

            dialog.cancel()
        }
    }

    private fun onOwnerListLoaded(results: List<SearchableStringModel>) {
        ownerDialog = SearchDialog(
            this,
            getString(R.string.search_dots),
            "",
            null,
            results
        ) { dialog, item, _ ->
            onOwnerSelected(dialog, item)
        }
    }

    /**
     * Third step. It shows the category row with its subtitle reset, and it hides rate and the
     * write button.
     */
    private fun onOwnerSelected(dialog: FilterableListDialog, item: SearchableStringModel) {
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.filterByCity(item.string, item.indexed)
        }

        lifecycleScope.launch(Dispatchers.Main) {
            findViewById<TwoLinesItemView>(ViewIds.ownerItem).subText = item.string
            findViewById<TwoLinesItemView>(ViewIds.timeItem).isVisible = true
            findViewById<TwoLinesItemView>(ViewIds.ownerItem).isVisible = true
            findViewById<TwoLinesItemView>(ViewIds.categoryItem).subText = getString(R.string.not_selected)
            findViewById<TwoLinesItemView>(ViewIds.categoryItem).isVisible = true
            findViewById<TwoLinesItemView>(ViewIds.rateItem).visibility = View.GONE
            findViewById<AppCompatButton>(ViewIds.writeButton).visibility = View.GONE

            dialog.cancel()
        }
    }

    /**
     * A non-empty message sets the text and shows the view. An empty one only marks the view GONE,
     * leaving the old text in place but hidden.
     */
    private fun showMessage(message: String) {
        val textView = findViewById<AppCompatTextView>(ViewIds.messageView)
        if (message.isNotEmpty()) {
            textView.text = message
            textView.isVisible = true
        } else {
            textView.isGone = true
        }
    }

    /**
     * Gives the base class the same instance that the observers and click handlers use.
     */
    override fun getTagViewModel(): TagViewModel = viewModelDelegate.value

    /**
     * Matches the clicked view by identity against fresh findViewById lookups. Views that match
     * none of the branches are ignored.
     */
    override fun onClick(v: View?) {
        when {
            v == findViewById<TwoLinesItemView>(ViewIds.pointItem) -> {
                pointDialog?.show()
            }
            v == findViewById<TwoLinesItemView>(ViewIds.timeItem) -> {
                timeDialog?.show()
            }
            v == findViewById<TwoLinesItemView>(ViewIds.ownerItem) -> {
                ownerDialog?.show()
            }
            v == findViewById<TwoLinesItemView>(ViewIds.categoryItem) -> {
                categoryDialog?.show()
            }
            v == findViewById<TwoLinesItemView>(ViewIds.rateItem) -> {
                rateDialog?.show()
            }
            v == findViewById<AppCompatButton>(ViewIds.writeButton) -> {
                viewModel.activate()
                // The cancel listener is attached to the dialog returned by showProgressDialog, so
                // a user cancel goes through onProgressCancelled.
                showProgressDialog(
                    getString(R.string.card_await_dots),
                    getString(R.string.write_point_card)
                ).setOnCancelListener(::onProgressCancelled)
            }
        }
    }

    /**
     * Starts the first list load before registering the observers. Nothing is lost if the load
     * finishes first, because LiveData hands its latest value to an observer once it becomes
     * active.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Resolves the view model on the main thread, so the IO coroutine only uses an instance
        // that already exists.
        val model = viewModel
        lifecycleScope.launch(Dispatchers.IO) {
            model.loadObservations()
        }
        // Each stream feeds the dialog of one row: observations feed point, region feeds time,
        // district feeds owner, city feeds category, and observations-by-name feeds rate.
        viewModel.getObservations().observe(this, ::onPointListLoaded)
        viewModel.getRegionResults().observe(this, ::onTimeListLoaded)
        viewModel.getDistrictResults().observe(this, ::onOwnerListLoaded)
        viewModel.getCityResults().observe(this, ::onCategoryListLoaded)
        viewModel.getObservationsByName().observe(this, ::onRateListLoaded)
        viewModel.getResult().observe(this, ::onWriteResult)
        viewModel.getMessage().observe(this, ::onMessageChanged)

        // All five rows and the button share this activity as click listener, and onClick tells
        // them apart.
        listOf(
            findViewById<TwoLinesItemView>(ViewIds.pointItem),
            findViewById<TwoLinesItemView>(ViewIds.timeItem),
            findViewById<TwoLinesItemView>(ViewIds.ownerItem),
            findViewById<TwoLinesItemView>(ViewIds.categoryItem),
            findViewById<TwoLinesItemView>(ViewIds.rateItem),
            findViewById<AppCompatButton>(ViewIds.writeButton)
        ).forEach { view ->
            view.setOnClickListener(this)
        }
    }
}
