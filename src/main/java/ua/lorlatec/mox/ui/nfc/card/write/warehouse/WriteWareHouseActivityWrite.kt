/*
 * Runs a screen where the user picks a farm, then a warehouse and an employee, through search
 * dialogs, and then writes a warehouse card. Lists and status come from the view model as observed
 * values, and each new list rebuilds the matching dialog. Each pick sends the chosen id to the
 * view model on a background coroutine, while a main-thread coroutine updates the row texts and
 * the write button. Pressing write turns on the view model's write mode and shows a progress
 * dialog; a write result or cancelling that dialog turns write mode off again.
 */
package ua.lorlatec.mox.ui.nfc.card.write.warehouse

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import basedialogs.BaseSearchDialog
import app.search.SearchDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.records.Employee
import app.records.Farm
import app.records.Warehouse
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult
import ua.lorlatec.mox.ui.custom.TwoLinesItemView
import app.base.TagViewModel

class WriteWareHouseActivityWrite : WriteWareHouseBase(R.layout.write_ware_house_activity_layout), View.OnClickListener {

    //------------ DATA -------------
    private val viewModel: WriteWareHouseViewModel by viewModels()
    /**
     * Stays null until the first farm list arrives, so onClick's safe call ignores a tap on the
     * farm row before then.
     */
    private var farmDialog: SearchDialog<Farm>? =null
    private var warehouseDialog: SearchDialog<Warehouse>? =null
    private var employeeDialog:SearchDialog<Employee>? =null



    //--------------- ENCAPSULATION ----------------

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Loading runs on Dispatchers.Default, off the main thread; its data reaches the screen
        // only through the observers registered below.
        viewModel.let { vm -> lifecycleScope.launch(Dispatchers.Default) { vm.loadFarms() } }

        viewModel.getFarms().observe(this) { farms ->
                createFarmDialog(farms)
        }
        viewModel.getWarehouses().observe(this) { warehouses ->
                createWarehouseDialog(warehouses)
        }
        viewModel.getEmployees().observe(this) { employees ->
                createEmployeeDialog(employees)
        }
        viewModel.getCanWrite().observe(this) { write ->
                applyButtonVisibility(write)
        }
        viewModel.getResult().observe(this) { result ->
                showWriteResult(result)
        }
        viewModel.getMessage().observe(this) { message ->
                showStatusMessage(message)
        }

        // This activity is the one listener for all four views, and onClick tells them apart.
        listOf(
            findViewById<View>(R.id.tlWarehouse),
            findViewById(R.id.tlFarm),
            findViewById(R.id.tlEmployee),
            findViewById<View>(R.id.btnWrite)
        ).forEach { it.setOnClickListener(this) }



    }


    override fun getTagViewModel(): TagViewModel {
        return viewModel
    }

    /**
     * GONE removes the button from the layout rather than only hiding it; true gives VISIBLE.
     */
    private fun applyButtonVisibility(b:Boolean) {
        findViewById<AppCompatButton>(R.id.btnWrite).setVisibility(if (b) View.VISIBLE else View.GONE)
    }

    /**
     * Write mode is switched off before any dialog is shown, so the reader stops after one result.
     * Both branches use the warehouse title and the result's string resource; only the dialog type
     * differs.
     */
    private fun showWriteResult(cardWriteResult: CardReadWriteResult) {
        viewModel.deactivate() //deactivate write mode
        dismissProgressDialog()

        if (cardWriteResult.isSuccess) {
                val title = getString(R.string.warehouse)
                val message = getString(cardWriteResult.stringResId)
                showSuccessDialog(title, message)
        } else {
                val title = getString(R.string.warehouse)
                val message = getString(cardWriteResult.stringResId)
                showErrorDialog(title, message)
        }

    }

    private fun showStatusMessage(message: String) {
        showHint(message)
    }

    private fun createFarmDialog(farms:List<Farm>?) {

        // Each new farm list replaces the dialog held in farmDialog, so the next tap opens a
        // dialog built from the latest list.
        farmDialog =
        SearchDialog(this,
            getString(R.string.search_dots), "", null, farms
        ) { dialog,  farm, _ ->
            onFarmSelected(dialog, farm)
        }
    }

    /**
     * The two coroutines have no set order, so the view model's selection may finish before or
     * after the rows change. A new farm resets both lower rows to "not selected" and hides the
     * write button, so earlier warehouse and employee picks no longer show as chosen.
     */
    private fun  onFarmSelected(dialog: BaseSearchDialog,  farm: Farm,) {
        //*** background ***
        lifecycleScope.launch(Dispatchers.Default) {
            viewModel.selectFarm(farm.farmId)
        }
        //*** main ***
        lifecycleScope.launch(Dispatchers.Main) {
            findViewById<TwoLinesItemView>(R.id.tlFarm).subText = farm.descr
            findViewById<TwoLinesItemView>(R.id.tlWarehouse).apply {
                setVisibility(View.VISIBLE)
                subText = getString(R.string.not_selected)
            }
            findViewById<TwoLinesItemView>(R.id.tlEmployee).apply {
                setVisibility(View.VISIBLE)
                subText = getString(R.string.not_selected)
            }
            findViewById<AppCompatButton>(R.id.btnWrite).setVisibility(View.GONE)
            dialog.cancel()
        }
    }

    private fun createWarehouseDialog(warehouses: List<Warehouse>?) {
        warehouseDialog =
        SearchDialog(this,
            getString(R.string.search_dots), "", null, warehouses
        ) { dialog, whCard, _ ->
            onWarehouseSelected(dialog, whCard)
        }

    }

    /**
     * Picking a warehouse hides the write button again; only an employee pick or the canWrite
     * observer shows it.
     */
    private fun onWarehouseSelected(dialog: BaseSearchDialog, whCard: Warehouse) {
        //*** background ***
        lifecycleScope.launch(Dispatchers.Default) {
            viewModel.selectWarehouseCard(whCard.whId)
        }
        //*** main ***
        lifecycleScope.launch(Dispatchers.Main) {
            findViewById<TwoLinesItemView>(R.id.tlWarehouse).subText = whCard.descr
            findViewById<AppCompatButton>(R.id.btnWrite).setVisibility(View.GONE)
            dialog.cancel()
        }
    }

    private fun createEmployeeDialog(employees: List<Employee>?) {
        employeeDialog =
        SearchDialog(this,
            getString(R.string.search_dots), "", null, employees
        ) { dialog, manager, _ ->
            onEmployeeSelected(dialog, manager)
        }



    }

    private fun onEmployeeSelected(dialog: BaseSearchDialog, manager: Employee) {
        //*** background ***
        lifecycleScope.launch(Dispatchers.Default) {
            // The employee is passed to the view model by getEmpIDKey, not as the whole object.
            viewModel.selectManagerCard(manager.getEmpIDKey())
        }
        //*** main ***
        lifecycleScope.launch(Dispatchers.Main) {
            // The values of getDescrKey and getPhoneNoKey are joined with a newline, so the row
            // shows them on two lines.
            findViewById<TwoLinesItemView>(R.id.tlEmployee).subText =
                "${manager.getDescrKey()}\n${manager.getPhoneNoKey()}"
            findViewById<AppCompatButton>(R.id.btnWrite).setVisibility(View.VISIBLE)
            dialog.cancel()
        }
    }

    override fun onClick(view: View) {
        // Views are compared by reference with the findViewById results; a view that matches no
        // branch does nothing.
        if (view === findViewById<View?>(R.id.tlFarm)) {
            farmDialog?.show()
        } else if (view === findViewById<View?>(R.id.tlWarehouse)) {
            warehouseDialog?.show()
        } else if (view === findViewById<View?>(R.id.tlEmployee)) {
            employeeDialog?.show()
        } else if (view === findViewById<View?>(R.id.btnWrite)) {
            // запуск коду запису картки
            viewModel.activate()
                // Write mode is already on when the progress dialog opens; cancelling the dialog
                // runs onDialogCancel and turns write mode off again.
                val title = getString(R.string.card_await_dots)
                val message = getString(R.string.write_ware_house_card)
                showProgressDialog(title, message)
                    .setOnCancelListener { dialog ->
                        onDialogCancel(dialog)
                    }
        }
    }

    //---------------- ENCAPSULATION - Dialogs ------------------
    private fun onDialogCancel(dialog: DialogInterface?) {
        // Without this, write mode would stay on after the user gives up waiting for a card.
        viewModel.deactivate()
    }

    private fun showHint(hint: String) {
        val tvHint = findViewById<AppCompatTextView>(R.id.tvHint)
        // An empty message hides the hint view, so clearing the message clears the hint.
        if (hint.isNotEmpty()) {
            tvHint.setText(hint)
            tvHint.setVisibility(View.VISIBLE)
        } else {
            tvHint.setVisibility(View.GONE)
        }
    }
}
