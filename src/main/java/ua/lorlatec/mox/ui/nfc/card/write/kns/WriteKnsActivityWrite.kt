/*
 * Runs a five-step chained selection of region, city, area, KNSV and control point, then writes a
 * card. Each view-model stream rebuilds one SearchDialog. A pick sends the choice to the view
 * model on the IO dispatcher. On the main dispatcher it shows the chosen text, marks the next row
 * "not selected" and hides every later row and the write button. The final pick calls createCard
 * and reveals the button. Tapping the button activates the view model and shows a progress dialog,
 * which stays open until getResult emits or the user cancels.
 */
package ua.lorlatec.mox.ui.nfc.card.write.kns

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.lifecycleScope
import app.base.TagViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.records.ControlPoint
import app.search.SearchDialog
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.SearchableStringModel
import ua.lorlatec.mox.ui.custom.TwoLinesItemView

/** Writes a KNS card after region, city, area, KNSV and control point are selected. */
class WriteKnsActivityWrite : WriteKnsBase(R.layout.write_kns_activity_layout),
  View.OnClickListener {

  /**
   * The viewModels() delegate ties this instance to the activity. getTagViewModel returns the same
   * object, so the base class and this screen share its state.
   */
  private val viewModel: WriteKnsViewModel by viewModels()

  /**
   * Each dialog field is null until its stream first emits, and onClick uses safe calls, so
   * tapping a row before its data arrives does nothing. Every new emission replaces the earlier
   * dialog, and the old one's choices are dropped.
   */
  private var firstDialog: SearchDialog<SearchableStringModel>? = null
  private var secondDialog: SearchDialog<SearchableStringModel>? = null
  private var thirdDialog: SearchDialog<SearchableStringModel>? = null
  private var fourthDialog: SearchDialog<SearchableStringModel>? = null
  private var fifthDialog: SearchDialog<ControlPoint>? = null

  override fun getTagViewModel(): TagViewModel =
    viewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val vm = viewModel
    // Loading runs off the main thread while the observers below are registered. A LiveData
    // observer gets the latest value once the activity is active, so a result that comes in early
    // is still delivered.
    lifecycleScope.launch(Dispatchers.IO) {
      vm.loadObservations()
    }
    vm.getObservations().observe(this) {
      // Rebuild the first dialog with the new values.
      firstDialog = SearchDialog(
        this@WriteKnsActivityWrite,
        getString(R.string.search_dots),
        "",
        null,
        it
      ) { dialog, item, _ ->
        lifecycleScope.launch(Dispatchers.IO) {
          // The filter call and the UI update are two separate coroutines with no ordering between
          // them. The rows change without waiting for the filter to finish.
          viewModel.filterByRegion(item.string, item.indexed)
        }
        // This step resets the rows further down the chain. For example, if a control point was
        // already chosen and a new region is picked, area, KNSV, control point and the write
        // button are hidden again, so an earlier selection cannot be written.
        lifecycleScope.launch(Dispatchers.Main) {
          findViewById<TwoLinesItemView>(R.id.twliRegion).subText = item.string
          // 2nd filter:
          findViewById<TwoLinesItemView>(R.id.twliCity).run {
            setVisibility(View.VISIBLE)
            subText = getString(R.string.not_selected)
          }
          // 3rd filter:
          findViewById<TwoLinesItemView>(R.id.twliArea).setVisibility(View.GONE)
          // 4th filter:
          findViewById<TwoLinesItemView>(R.id.twliKnsv).setVisibility(View.GONE)
          // 5th filter:
          findViewById<TwoLinesItemView>(R.id.twliControlPoint).setVisibility(View.GONE)
          // Write button:
          findViewById<AppCompatButton>(R.id.btWriteCard).setVisibility(View.GONE)

          // The dialog is closed only after the rows are updated, inside the same main-thread
          // coroutine.
          dialog.cancel()
        }
      }
    }

    vm.getRegionResults().observe(this) {
      // Rebuild the second dialog with the new values.
      secondDialog = SearchDialog(
        this@WriteKnsActivityWrite,
        getString(R.string.search_dots),
        "",
        null,
        it
      ) { dialog, item, _ ->
        lifecycleScope.launch(Dispatchers.IO) {
          // The city row's pick is passed to filterByDistrict, and getDistrictResults then feeds
          // the area row's dialog. Method names and rows line up this way throughout the chain.
          viewModel.filterByDistrict(item.string, item.indexed)
        }
        lifecycleScope.launch(Dispatchers.Main) {
          findViewById<TwoLinesItemView>(R.id.twliCity).run {
            subText = item.string
            setVisibility(View.VISIBLE)
          }
          // 3rd filter:
          findViewById<TwoLinesItemView>(R.id.twliArea).run {
            setVisibility(View.VISIBLE)
            subText = getString(R.string.not_selected)
          }
          // 4th filter:
          findViewById<TwoLinesItemView>(R.id.twliKnsv).setVisibility(View.GONE)
          // 5th filter:
          findViewById<TwoLinesItemView>(R.id.twliControlPoint).setVisibility(View.GONE)
          // Write button:
          findViewById<AppCompatButton>(R.id.btWriteCard).setVisibility(View.GONE)

          dialog.cancel()
        }
      }
    }

    vm.getDistrictResults().observe(this) {
      // Rebuild the third dialog with the new values.
      thirdDialog = SearchDialog(
        this@WriteKnsActivityWrite,
        getString(R.string.search_dots),
        "",
        null,
        it
      ) { dialog, item, _ ->
        lifecycleScope.launch(Dispatchers.IO) {
          viewModel.filterByCity(item.string, item.indexed)
        }
        lifecycleScope.launch(Dispatchers.Main) {
          // Rows earlier in the chain are set visible again. Only KNSV gets the "not selected"
          // reset, and everything after it is hidden.
          findViewById<TwoLinesItemView>(R.id.twliArea).subText = item.string
          findViewById<TwoLinesItemView>(R.id.twliCity).setVisibility(View.VISIBLE)
          findViewById<TwoLinesItemView>(R.id.twliArea).setVisibility(View.VISIBLE)
          // 4th filter:
          findViewById<TwoLinesItemView>(R.id.twliKnsv).run {
            setVisibility(View.VISIBLE)
            subText = getString(R.string.not_selected)
          }
          // 5th filter:
          findViewById<TwoLinesItemView>(R.id.twliControlPoint).setVisibility(View.GONE)
          // Write button:
          findViewById<AppCompatButton>(R.id.btWriteCard).setVisibility(View.GONE)

          dialog.cancel()
        }
      }
    }

    vm.getCityResults().observe(this) {
      // Rebuild the fourth dialog with the new KNSV values.
      fourthDialog = SearchDialog(
        this@WriteKnsActivityWrite,
        getString(R.string.search_dots),
        "",
        null,
        it
      ) { dialog, item, _ ->
        lifecycleScope.launch(Dispatchers.IO) {
          // The KNSV choice goes to selectObservation, whose result reaches the fifth dialog
          // through getObservationsByName.
          viewModel.selectObservation(item.string, item.indexed)
        }
        lifecycleScope.launch(Dispatchers.Main) {
          findViewById<TwoLinesItemView>(R.id.twliKnsv).subText = item.string
          findViewById<TwoLinesItemView>(R.id.twliCity).setVisibility(View.VISIBLE)
          findViewById<TwoLinesItemView>(R.id.twliArea).setVisibility(View.VISIBLE)
          findViewById<TwoLinesItemView>(R.id.twliKnsv).setVisibility(View.VISIBLE)
          // 5th filter:
          findViewById<TwoLinesItemView>(R.id.twliControlPoint).run {
            setVisibility(View.VISIBLE)
            subText = getString(R.string.not_selected)
          }
          // Write button:
          findViewById<AppCompatButton>(R.id.btWriteCard).setVisibility(View.GONE)

          dialog.cancel()
        }
      }
    }

    vm.getObservationsByName().observe(this) {
      // Rebuild the fifth dialog with the new control points.
      fifthDialog = SearchDialog(
        this@WriteKnsActivityWrite,
        getString(R.string.search_dots),
        "",
        null,
        it
      ) { dialog, item, _ ->
        lifecycleScope.launch(Dispatchers.IO) {
          // The card is built from the control point's getCpIdKey value, while the row displays
          // getDescrKey. Creating the card does not write it; writing waits for the button and
          // activation.
          viewModel.createCard(item.getCpIdKey())
        }
        lifecycleScope.launch(Dispatchers.Main) {
          findViewById<TwoLinesItemView>(R.id.twliControlPoint).subText = item.getDescrKey()
          findViewById<TwoLinesItemView>(R.id.twliCity).setVisibility(View.VISIBLE)
          findViewById<TwoLinesItemView>(R.id.twliArea).setVisibility(View.VISIBLE)
          findViewById<TwoLinesItemView>(R.id.twliKnsv).setVisibility(View.VISIBLE)
          findViewById<TwoLinesItemView>(R.id.twliControlPoint).setVisibility(View.VISIBLE)
          // The write button becomes visible only on this path, after all five choices have been
          // made.
          findViewById<AppCompatButton>(R.id.btWriteCard).setVisibility(View.VISIBLE)

          dialog.cancel()
        }
      }
    }

    // Each result first deactivates the view model and closes the progress dialog. The title is
    // always the control-point string, and the message comes from the result's string resource.
    vm.getResult().observe(this) {
      vm.deactivate()
      dismissProgressDialog()

      if (it.isSuccess) {
        showSuccessDialog(getString(R.string.control_point), getString(it.stringResId))
      } else {
        showErrorDialog(getString(R.string.control_point), getString(it.stringResId))
      }
    }

    // Every emitted message goes to showHint, so an empty message hides the hint row.
    vm.getMessage().observe(this) {
      showHint(it)
    }

    // Start listening for events:
    listOf(
      findViewById<TwoLinesItemView>(R.id.twliRegion),
      findViewById<TwoLinesItemView>(R.id.twliCity),
      findViewById<TwoLinesItemView>(R.id.twliArea),
      findViewById<TwoLinesItemView>(R.id.twliKnsv),
      findViewById<TwoLinesItemView>(R.id.twliControlPoint),
      findViewById<AppCompatButton>(R.id.btWriteCard)
    )
      .forEach {
        // All six views share this activity as their single click listener, and onClick tells them
        // apart.
        it.setOnClickListener(this)
      }
  }

  /**
   * The clicked view is compared by equality against views looked up again on each click. Because
   * findViewById returns the same instance, each branch matches exactly one of the six registered
   * views.
   */
  override fun onClick(v: View?) {
    when {
      v == findViewById<TwoLinesItemView>(R.id.twliRegion) -> {
        firstDialog?.show()
      }
      v == findViewById<TwoLinesItemView>(R.id.twliCity) -> {
        secondDialog?.show()
      }
      v == findViewById<TwoLinesItemView>(R.id.twliArea) -> {
        thirdDialog?.show()
      }
      v == findViewById<TwoLinesItemView>(R.id.twliKnsv) -> {
        fourthDialog?.show()
      }
      v == findViewById<TwoLinesItemView>(R.id.twliControlPoint) -> {
        fifthDialog?.show()
      }
      v == findViewById<AppCompatButton>(R.id.btWriteCard) -> {
        // Activation comes before the progress dialog appears. Either the result observer or the
        // dialog's cancel listener later calls deactivate, so each way out of the wait ends the
        // active state.
        viewModel.activate()
        showProgressDialog(
          getString(R.string.card_await_dots),
          getString(R.string.write_kns_card)
        ).apply {
          setOnCancelListener {
            viewModel.deactivate()
          }
        }
      }
    }
  }

  private fun showHint(message: String) {
    findViewById<TextView>(R.id.tvHint).apply {
      // A non-empty message is shown, and an empty one hides the hint view entirely rather than
      // showing blank text.
      if (message.isNotEmpty()) {
        text = message
        visibility = View.VISIBLE
      } else {
        visibility = View.GONE
      }
    }
  }
}
