/*
 * Exposes the device-admin flag from global preferences as read-only LiveData.
 */
package ua.lorlatec.mox.ui.nfc.card.write.select

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ua.lorlatec.mox.core.preference.GlobalPreference

class SelectWriteOperationViewModel : ViewModel() {
    private val _adminLiveData = MutableLiveData<Boolean>()
    val adminLiveData: LiveData<Boolean> get() = _adminLiveData

    /**
     * postValue lets callers on any thread trigger a read.
     */
    fun loadAdminState() {
        _adminLiveData.postValue(GlobalPreference.deviceAdmin)
    }
}
