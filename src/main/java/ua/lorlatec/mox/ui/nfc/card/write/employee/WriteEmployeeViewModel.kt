/*
 * Loads organization and employee lists for the write screen and handles each scanned NFC tag.
 * While active, a tag is checked and, if accepted, written with the selected employee's card data
 * and bound through bindManager. While inactive, a named card's text is posted as status.
 * selectEmployee must run before an active scan, because managerCard is lateinit and only set
 * there. Results leave through LiveData posted from IO coroutines.
 */
package ua.lorlatec.mox.ui.nfc.card.write.employee

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.TagViewModel
import app.bind.BindManager
import cards.NamedCard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.nfc.MifareTagHelper
import app.records.CardStatus
import app.records.Employee
import app.records.Farm
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult

class WriteEmployeeViewModel(val bindManager: BindManager) : TagViewModel() {

  private lateinit var managerCard: NamedCard

  private val employeesData = MutableLiveData<List<Employee>>()

  private val organizationsData = MutableLiveData<List<Farm>>()

  private val statusData = MutableLiveData<String>()

  private val resultData = MutableLiveData<CardReadWriteResult>()

  val employeesLiveData: LiveData<List<Employee>> = employeesData

  val organizationsLiveData: LiveData<List<Farm>> = organizationsData

  val statusLiveData: LiveData<String> = statusData

  val resultLiveData: LiveData<CardReadWriteResult> = resultData

  /**
   * Replaces any earlier selection. The card's typeId takes the employee id and its name takes the
   * description.
   */
  private fun applyEmployee(employee: Employee) {
    managerCard = NamedCard().apply {
      baseCard.typeId = employee.getEmpIDKey()
      name = employee.getDescrKey()
    }
  }

  override fun handleTag(intent: Intent) = viewModelScope.launch(Dispatchers.IO) {

    val tagHelper = MifareTagHelper().fromIntent(intent)

    if (tagHelper.isTagPresent) {

      if (active) {

        // The result is a pair. Its first value is checked as the card type, and its second is the
        // key passed to CardStatus.
        val card = tagHelper.readCardType()

        // status 0 marks an inactive card
        if (CardStatus.getStatusFor(card?.second) == 0) {
          resultData.postValue(CardReadWriteResult(false, R.string.inactive_card_error))
          return@launch
        }

        // 12 is the employee card type
        if (card != null && card.first != 12) {
          resultData.postValue(CardReadWriteResult(false, R.string.only_employee_card_accept))
        } else {
          val result = tagHelper.writeEmployeeCard(managerCard)
          // result.second is the write success flag, and result.first is used for binding only
          // when that flag is true.
          resultData.postValue(if (result.second) {
            CardReadWriteResult(true, R.string.manager_card_written)
          } else {
            CardReadWriteResult(false, R.string.write_card_error)
          })

          if (result.second) {
            bindManager.bindEmployee(result.first!!, managerCard.baseCard.typeId)
            // After a successful write, the card's entry is removed from CardStatus.
            CardStatus.removeByCard(card?.second)
          }
        }
        // Every attempt ends with deactivation, so a second tap does not write again unless the
        // button is pressed again.
        deactivate()

      } else {
        tagHelper.readCard()?.let {
          if (it.first is NamedCard) {
            statusData.postValue(it.first.toString())
          }
        }
      }

    }
  }

  fun selectEmployee(employeeId: Int) {
    Employee.findByEmployeeId(employeeId)?.let {
      applyEmployee(it)
    }
  }

  fun findEmployeesByOrganizationId(id: Int) {
    viewModelScope.launch(Dispatchers.IO) {
      // postValue is used because this runs off the main thread.
      employeesData.postValue(Employee.listByFarmId(id))
    }
  }

  fun initBaseData() {
    viewModelScope.launch(Dispatchers.IO) {
      organizationsData.postValue(Farm.all)
    }
  }

}
