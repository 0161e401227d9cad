/*
 * Drives a screen that writes a warehouse card to an NFC tag and binds it to a manager. Choosing a
 * farm drops both chosen cards and loads that farm's warehouses and employees. Choosing a
 * warehouse or a manager builds its card and recomputes canWrite, which is true only when both
 * cards exist. handleTag either just reads a tag or, in write mode, checks its status and type,
 * writes the warehouse card, binds the tag uid to the warehouse and manager ids, and leaves write
 * mode. Observers get every result through LiveData.
 */
package ua.lorlatec.mox.ui.nfc.card.write.warehouse

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MutableLiveData
import app.base.TagViewModel
import app.bind.BindManager
import app.nfc.MifareTagHelper
import cards.DescribedCard
import cards.NamedCard
import app.records.CardStatus
import app.records.Employee
import app.records.Farm
import app.records.Warehouse
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult

class WriteWareHouseViewModel(val bindManager: BindManager) : TagViewModel() {
    /**
     * Built by selectWarehouseCard and cleared by selectFarm. Its baseCard.typeId is the warehouse
     * id written to the tag and passed to bindWarehouse.
     */
    private var warehouseCard: DescribedCard? = null
    private var managerCard: NamedCard? = null
    private val warehouses = MutableLiveData<List<Warehouse>>()
    private val employees = MutableLiveData<List<Employee>>()
    private val farms = MutableLiveData<List<Farm>>()
    private val message = MutableLiveData<String>()
    private val result = MutableLiveData<CardReadWriteResult>()
    private val canWrite = MutableLiveData<Boolean>()
    suspend fun loadFarms() {
        farms.postValue(Farm.all)
    }

    override fun handleTag(intent: Intent): Job {
        // The coroutine runs on the IO dispatcher, so every LiveData update below uses postValue,
        // because setValue throws off the main thread.
        return viewModelScope.launch(Dispatchers.IO) {
            val helper = MifareTagHelper().fromIntent(intent)
            if(helper.isTagPresent()) {
                // The inherited active flag picks the mode. When it is inactive, the tag is only
                // read, and only a DescribedCard's text is shown; other card types are ignored.
                if (!this@WriteWareHouseViewModel.active){
                    val card = helper.readCard()
                    if(card?.first is DescribedCard)
                        message.postValue(card.first.toString())
                }
                else {
                    val cardInfo = helper.readCardType()
                    // A status of 0 rejects the card. A null cardInfo passes the type check below,
                    // so only this status lookup can stop it.
                    if(CardStatus.getStatusFor(cardInfo?.second) == 0) result.postValue(CardReadWriteResult(false, R.string.inactive_card_error))
                    // 14 is the warehouse card type
                    else if(cardInfo != null && cardInfo.first != 14) {
                        result.postValue(CardReadWriteResult(false, R.string.only_warehouse_card_accept))
                    }
                    else {
                        // With no warehouse chosen nothing is written and no result is posted, but
                        // deactivate still runs.
                        warehouseCard?.let {
                        val helperResult = helper.writeWarehouseCard(it)
                        result.postValue(if (helperResult.second) CardReadWriteResult(true, R.string.warehouse_card_written)
                        else CardReadWriteResult(false, R.string.write_card_error))
                            // Binding happens only after a successful write and only when a
                            // manager is chosen; the uid returned by the write is the tag that
                            // gets bound.
                            if(helperResult.second) {
                                managerCard?.let {
                                    val uid = helperResult.first!!
                                    val warehouseId = warehouseCard!!.baseCard.typeId
                                    val employeeId = managerCard!!.baseCard.typeId
                                    this@WriteWareHouseViewModel.bindManager.bindWarehouse(
                                        uid,
                                        warehouseId,
                                        employeeId
                                    )
                                    CardStatus.removeByCard(cardInfo?.second)
                                }
                            }
                        }
                    }
                    // Reached after every write-mode scan, whether the card was rejected, failed
                    // to write or was written.
                    deactivate()
                }
            }
        }
    }

    fun getMessage(): LiveData<String> = message

    fun getResult(): LiveData<CardReadWriteResult> = result

    fun getCanWrite(): LiveData<Boolean> = canWrite

    private fun updateWriteEnabled() {
        canWrite.postValue(warehouseCard != null && managerCard != null)
    }

    fun getEmployees(): LiveData<List<Employee>> = employees

    fun getFarms(): LiveData<List<Farm>> = farms

    fun getWarehouses(): LiveData<List<Warehouse>> = warehouses

    fun selectWarehouseCard(whId: Int) {
        createWarehouseCard(Warehouse.findByWhId(whId))
    }

    /**
     * An unknown id leaves the previous manager card in place.
     */
    fun selectManagerCard(employeeId: Int) {
        Employee.findByEmployeeId(employeeId)?.let {
            createManagerCard(it)
        }
    }

    private fun createManagerCard(employee: Employee) {
        val newMgr = NamedCard().apply {
            // typeId carries the employee key that is later passed as employeeId to bindWarehouse.
            this.baseCard.typeId = employee.getEmpIDKey()
            this.name = employee.getDescrKey()
        }
        this.managerCard = newMgr
        updateWriteEnabled()
    }

    private fun createWarehouseCard(newWarehouse: Warehouse?) {
        val newCard = DescribedCard().apply {
            this.baseCard.typeId = newWarehouse!!.whId
            this.descr = newWarehouse.descr
        }
        this.warehouseCard = newCard
        updateWriteEnabled()
    }

    /**
     * Warehouses and employees are filtered by the same farm. The cards chosen for the previous
     * farm are dropped.
     */
    fun selectFarm(farmId: Int) {
        warehouseCard = null
        managerCard = null
        updateWriteEnabled()
        warehouses.postValue(Warehouse.findAllByFarmId(farmId))
        employees.postValue(Employee.listByFarmId(farmId))
    }
}
