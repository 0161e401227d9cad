/*
 * Shows a menu of card-write operations and opens the chosen writing screen, but only for a device
 * flagged as admin. onCreate asks the view model to read the admin flag and then observes it. Each
 * emitted value rebinds all six buttons' click handlers with that flag captured. Views are looked
 * up through an id-keyed cache.
 */
package ua.lorlatec.mox.ui.nfc.card.write.select

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import ua.lorlatec.mox.R
import ua.lorlatec.mox.ui.nfc.card.write.clear.ClearCardActivity
import ua.lorlatec.mox.ui.nfc.card.write.employee.WriteEmployeeActivityWrite
import ua.lorlatec.mox.ui.nfc.card.write.kns.WriteKnsActivityWrite
import ua.lorlatec.mox.ui.nfc.card.write.point.WritePointActivityWrite
import ua.lorlatec.mox.ui.nfc.card.write.transport.WriteTransportActivityWrite
import ua.lorlatec.mox.ui.nfc.card.write.warehouse.WriteWareHouseActivityWrite

class SelectWriteOperationActivity :
    SelectWriteOperationBase(R.layout.write_card_activity_layout) {

    /**
     * Keyed by layout id so repeated lookups in setup and click matching reuse the same view
     * instance; getOrPut treats a stored null as absent, so a missing view is looked up again.
     */
    val viewCache = mutableMapOf<Int, View?>()
    private val viewModel: SelectWriteOperationViewModel by viewModels()

    override fun findCachedView(id: Int) = viewCache.getOrPut(id) { findViewById<View>(id) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flag is posted asynchronously, so the observer below receives it on the main thread
        // once the activity is active, not during this call.
        viewModel.loadAdminState()
        // Buttons have no click handlers until the first value arrives, so taps before then do
        // nothing.
        viewModel.adminLiveData.observe(this) { isAdmin ->
            setupOperationButtons(isAdmin)
        }
    }

    private fun setupOperationButtons(isAdmin: Boolean) {
        val buttons = listOf(
            findCachedView(R.id.bt_write_employee) as AppCompatTextView,
            findCachedView(R.id.bt_write_city) as AppCompatTextView,
            findCachedView(R.id.bt_write_people) as AppCompatTextView,
            findCachedView(R.id.bt_write_card) as AppCompatTextView,
            findCachedView(R.id.bt_write_kati) as AppCompatTextView,
            findCachedView(R.id.bt_format_reliz_card) as AppCompatTextView
        )

        // setOnClickListener replaces the previous handler, so only the most recently emitted
        // admin flag is in effect.
        buttons.forEach { button ->
            button.setOnClickListener { handleOperationClick(isAdmin, it) }
        }
    }

    private fun handleOperationClick(isAdmin: Boolean, button: View) {
        if (isAdmin) {
            // The clicked view is compared against views from the same cache, so each branch
            // matches exactly the button whose handler fired.
            when (button) {
                findCachedView(R.id.bt_write_employee) as AppCompatTextView -> startActivity(Intent(this, WriteEmployeeActivityWrite::class.java))
                findCachedView(R.id.bt_write_city) as AppCompatTextView -> startActivity(Intent(this, WritePointActivityWrite::class.java))
                findCachedView(R.id.bt_write_people) as AppCompatTextView -> startActivity(Intent(this, WriteTransportActivityWrite::class.java))
                findCachedView(R.id.bt_write_card) as AppCompatTextView -> startActivity(Intent(this, WriteWareHouseActivityWrite::class.java))
                findCachedView(R.id.bt_write_kati) as AppCompatTextView -> startActivity(Intent(this, WriteKnsActivityWrite::class.java))
                findCachedView(R.id.bt_format_reliz_card) as AppCompatTextView -> startActivity(Intent(this, ClearCardActivity::class.java))
            }
        } else {
            // Non-admins get this same message for all six buttons, and no screen is opened.
            Toast.makeText(
                this,
                getString(R.string.enough_permissions_error),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar Up arrow follows the same path as the system back action.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
