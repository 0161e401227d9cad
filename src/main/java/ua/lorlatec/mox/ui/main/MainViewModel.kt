/*
 * Main-screen state holder that asks SyncManager how much local data is still unsent and turns
 * each count into a show-or-hide flag for a matching screen element. checkDataForUploading builds
 * one UnsendVisibility per run and posts it to a LiveData that the screen observes. Token sending
 * and device-info reporting run on the IO dispatcher, and the token result reaches observers
 * through a second LiveData. Getters hand out read-only LiveData views and the injected managers.
 */
package ua.lorlatec.mox.ui.main

import android.content.pm.PackageManager
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bind.BindManager
import app.bind.DeviceManager
import app.bind.SwatStateSync
import app.bind.SyncManager
import app.notification.Notification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch

class MainViewModel(
    private val syncManager: SyncManager,
    bindManager: BindManager,
    private val deviceManager: DeviceManager,
    swatStateManager: SwatStateSync,
) : ViewModel() {

    /**
     * Holds the latest snapshot from checkDataForUploading; each run posts a new object rather
     * than editing the old one.
     */
    private val visibilityData = MutableLiveData<UnsendVisibility>()

    /**
     * Carries whatever Boolean syncManager.sendToken returns, one post per sendToken call.
     */
    private val tokenSentData = MutableLiveData<Boolean>()

    /** The checks run one at a time, in the order they were asked for. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val checkDispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * Each result becomes View.GONE when its count is zero and View.VISIBLE otherwise, one flag
     * per screen element.
     */
    fun checkDataForUploading() {

        // The counts run off the main thread, one check after another, so the last one asked for
        // posts last.
        viewModelScope.launch(checkDispatcher) {
            // A fresh instance starts with every flag at GONE, so a flag this run never sets stays
            // hidden.
            val visibility = UnsendVisibility()

            // For example, 3 pending changes sets the upload button to VISIBLE, and 0 sets it to
            // GONE.
            val pendingChanges = syncManager.countPendingChanges()
            if (pendingChanges == 0L) {
                visibility.uploadButtonVisibility = View.GONE
            } else {
                visibility.uploadButtonVisibility = View.VISIBLE
            }

            val pendingSyncRecords = syncManager.countPendingSyncRecords()
            if (pendingSyncRecords == 0L) {
                visibility.objectCardNotificationVisibility = View.GONE
            } else {
                visibility.objectCardNotificationVisibility = View.VISIBLE
            }

            val pendingItems = syncManager.countPendingItems()
            // The card is shown if either count is nonzero, as with 0 items and 2 records. Because
            // && short-circuits, countHaRecords is queried only when pendingItems is 0.
            if (pendingItems == 0L && syncManager.countHaRecords() == 0L) {
                visibility.employeeCardNotificationVisibility = View.GONE
            } else {
                visibility.employeeCardNotificationVisibility = View.VISIBLE
            }

            val pendingImages = syncManager.countUnsyncedImages()
            if (pendingImages == 0L) {
                visibility.taskJournalCardNotificationVisibility = View.GONE
            } else {
                visibility.taskJournalCardNotificationVisibility = View.VISIBLE
            }

            val pendingWorkItems = syncManager.countPendingWork()
            if (pendingWorkItems == 0L) {
                visibility.enterExitCardNotificationVisibility = View.GONE
            } else {
                visibility.enterExitCardNotificationVisibility = View.VISIBLE
            }

            val pendingTransportRecords = syncManager.countTransportRecords()
            if (pendingTransportRecords == 0L) {
                visibility.knsCardNotificationVisibility = View.GONE
            } else {
                visibility.knsCardNotificationVisibility = View.VISIBLE
            }

            // Here the test is whether any unconfirmed notification exists, not a count compared
            // to zero.
            val noTasks = Notification.getUnconfirmed().isEmpty()
            if (noTasks) {
                visibility.tasksJournalNotificationVisibility = View.GONE
            } else {
                visibility.tasksJournalNotificationVisibility = View.VISIBLE
            }

            val pendingSwatRecords = syncManager.countSwatRecords()
            if (pendingSwatRecords == 0L) {
                visibility.knsControlNotificationVisibility = View.GONE
            } else {
                visibility.knsControlNotificationVisibility = View.VISIBLE
            }

            // postValue hands the value to the main thread; if several posts land before it runs,
            // observers get only the last.
            visibilityData.postValue(visibility)
        }
    }

    fun getDeviceManager(): DeviceManager {
        return deviceManager
    }

    fun getSyncManager(): SyncManager {
        return syncManager
    }

    fun getTokenSentData(): LiveData<Boolean> {
        return tokenSentData
    }

    fun getVisibilityData(): LiveData<UnsendVisibility> {
        return visibilityData
    }

    /**
     * Both calls run in order inside one IO coroutine, so postAppDeviceInfo starts only after
     * getDeviceAdmin returns.
     */
    fun initPreferences(packageManager: PackageManager) {
        viewModelScope.launch(Dispatchers.IO) {
            deviceManager.getDeviceAdmin()
            deviceManager.postAppDeviceInfo(packageManager)
        }
    }

    fun sendToken() {
        viewModelScope.launch(Dispatchers.IO) {
            tokenSentData.postValue(syncManager.sendToken())
        }
    }

    /**
     * Each field holds an Android View visibility constant that the observing screen applies to
     * one element.
     */
    data class UnsendVisibility(
        var uploadButtonVisibility: Int = View.GONE,
        var objectCardNotificationVisibility: Int = View.GONE,
        var employeeCardNotificationVisibility: Int = View.GONE,
        var taskJournalCardNotificationVisibility: Int = View.GONE,
        var enterExitCardNotificationVisibility: Int = View.GONE,
        var knsCardNotificationVisibility: Int = View.GONE,
        var tasksJournalNotificationVisibility: Int = View.GONE,
        var knsControlNotificationVisibility: Int = View.GONE,
    )
}
