/*
 * Lets the user pick an organization, then one of its employees, and then arms the view model to
 * write that employee onto the next scanned card. On create it asks the view model to load
 * organizations, and it watches the view model's lists, status text and write result. Each list
 * that arrives rebuilds its search dialog. Picking an organization asks for its employees, and
 * picking an employee makes the write button visible. The write button activates the view model
 * and shows a progress dialog whose cancel deactivates it again. Each write result deactivates the
 * view model, closes the progress dialog and shows a success or error dialog.
 */
package ua.lorlatec.mox.ui.nfc.card.write.employee

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import app.base.TagViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.records.Employee
import app.records.Farm
import app.search.SearchDialog
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult
import ua.lorlatec.mox.ui.custom.TwoLinesItemView

class WriteEmployeeActivityWrite : WriteEmployeeBase(R.layout.write_employee_activity_layout),
                                   View.OnClickListener {

  override fun getTagViewModel(): TagViewModel =
    viewModel

  private val viewModel: WriteEmployeeViewModel by viewModels()

  private var employeeDialog: SearchDialog<Employee>? = null

  private var organizationDialog: SearchDialog<Farm>? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewModel.initBaseData()
    viewModel.organizationsLiveData.observe(this) { createOrganizationDialog(it) }
    viewModel.employeesLiveData.observe(this) { createEmployeeDialog(it) }
    viewModel.statusLiveData.observe(this) { showStatusMessage(it) }
    viewModel.resultLiveData.observe(this) { onWriteResult(it) }

    listOf(
      findViewById<TwoLinesItemView>(R.id.employeeItem),
      findViewById<TwoLinesItemView>(R.id.organizationItem),
      findViewById<AppCompatButton>(R.id.writeButton)
    ).forEach { it.setOnClickListener(this) }
  }

  /**
   * Matches the clicked view by identity against the three views looked up by id, so a null or
   * unrelated view does nothing. Until its list has arrived, a dialog is still null and tapping
   * its item does nothing.
   */
  override fun onClick(v: View?) {
    when (v) {
      findViewById<TwoLinesItemView>(R.id.organizationItem) -> organizationDialog?.show()
      findViewById<TwoLinesItemView>(R.id.employeeItem) -> employeeDialog?.show()
      findViewById<AppCompatButton>(R.id.writeButton) -> {
        viewModel.activate()
        showProgressDialog(
          getString(R.string.card_await_dots),
          getString(R.string.write_employee_card)
        ).also {
          it.setOnCancelListener { viewModel.deactivate() }
        }
      }
    }
  }

  private fun createOrganizationDialog(
    items: List<Farm>
  ) {
    organizationDialog = SearchDialog(
      this,
      getString(R.string.search_dots),
      "",
      null,
      items
    ) { dialog, item, _ ->
      lifecycleScope.launch(Dispatchers.IO) {
        // The view model loads the employees on its own coroutine and posts them to
        // employeesLiveData, whose observer replaces employeeDialog.
        viewModel.findEmployeesByOrganizationId(item.farmId)
      }
      lifecycleScope.launch(Dispatchers.Main) {
        // Changing organization hides the write button and resets the employee label, so writing
        // is offered again only after an employee from the new list is picked.
        findViewById<AppCompatButton>(R.id.writeButton).visibility = View.GONE
        findViewById<TwoLinesItemView>(R.id.organizationItem).subText = item.title
        findViewById<TwoLinesItemView>(R.id.employeeItem).subText = getString(R.string.not_selected)
        dialog.cancel()
        findViewById<TwoLinesItemView>(R.id.employeeItem).visibility = View.VISIBLE
      }
    }
  }

  private fun createEmployeeDialog(
    items: List<Employee>
  ) {
    employeeDialog = SearchDialog(
      this,
      getString(R.string.search_dots),
      "",
      null,
      items
    ) { dialog, item, _ ->
      lifecycleScope.launch(Dispatchers.IO) {
        // The view model looks this id up and builds the card contents to write from the employee
        // it finds.
        viewModel.selectEmployee(item.getEmpIDKey())
      }
      lifecycleScope.launch(Dispatchers.Main) {
        dialog.cancel()
        // Shows the employee description and phone number on two lines.
        findViewById<TwoLinesItemView>(R.id.employeeItem).subText =
          item.getDescrKey() + '\n' + item.getPhoneNoKey()
        findViewById<AppCompatButton>(R.id.writeButton).visibility = View.VISIBLE
      }
    }
  }

  private fun showStatusMessage(text: String) {
    findViewById<AppCompatTextView>(R.id.statusText).also {
      // An empty status string hides the status view instead of showing a blank line.
      if (text.isNotEmpty()) {
        it.text = text
        it.visibility = View.VISIBLE
      } else {
        it.visibility = View.GONE
      }
    }
  }

  private fun onWriteResult(result: CardReadWriteResult) {
    // This also covers the inactive-card result, because that path in handleTag returns before its
    // own deactivate call.
    viewModel.deactivate()
    dismissProgressDialog()
    if (result.isSuccess) {
      showSuccessDialog(
        getString(R.string.employee),
        getString(result.stringResId)
      )
    }
    else {
      showErrorDialog(
        getString(R.string.employee),
        getString(result.stringResId)
      )
    }
  }

}
