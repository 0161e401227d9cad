/*
 * Loads stored Notification records from the default Realm, either sorted by creation time or
 * limited to a creation-date range, and publishes detached copies through the journal LiveData.
 * Each read opens its own Realm on the IO dispatcher and closes it after copying. Separately,
 * unconfirmed notifications are posted one by one through TaskService and confirmed locally when
 * the server answers true.
 */
package ua.lorlatec.mox.ui.tasks

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.service.TaskService
import app.notification.Notification
import io.realm.Realm
import io.realm.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import ua.lorlatec.mox.core.preference.GlobalPreference
import app.util.formatIso8601
import java.util.Date
import java.util.HashMap
import java.util.Locale

class TasksJournalViewModel (val notificationInterface: TaskService) : ViewModel() {
	
	/**
	 * Every read method replaces the whole list here; nothing is merged.
	 */
	private val mutableJournal = MutableLiveData<List<Notification>>()
	val journal: LiveData<List<Notification>> get() = mutableJournal
	
	fun readNotificationsDateAsc() {
		viewModelScope.launch(Dispatchers.IO) {
			val realm = Realm.getDefaultInstance()
			val results = realm
					.where(Notification::class.java)
					.sort("created", Sort.ASCENDING)
					.findAll()
			// The copy is detached from Realm, so the posted list stays readable after the close
			// below.
			mutableJournal.postValue(realm.copyFromRealm(results))
			if (!realm.isClosed) realm.close()
		}
	}
	
	fun readNotificationsDateDesc() {
		viewModelScope.launch(Dispatchers.IO) {
			val realm = Realm.getDefaultInstance()
			val results = realm
					.where(Notification::class.java)
					.sort("created", Sort.DESCENDING)
					.findAll()
			mutableJournal.postValue(realm.copyFromRealm(results))
			if (!realm.isClosed) realm.close()
		}
	}
	
	fun readNotificationsInDateRange(startDate: Date, finishDate: Date) {
		viewModelScope.launch(Dispatchers.IO) {
			val realm = Realm.getDefaultInstance()
			try {
				val results: List<Notification> = realm.copyFromRealm(
						realm.where(Notification::class.java)
								.between("created", startDate, finishDate)
								.findAll()
				)
				// The list was already copied, so the finally block can close the Realm before
				// this child coroutine runs.
				viewModelScope.launch(Dispatchers.Main) {
					mutableJournal.postValue(results)
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
			} finally {
				if (realm.isClosed.not())
					realm.close()
			}
		}
	}
	
	// Reports each unreceived notification to the server and marks it received once confirmed
	fun updateNotificationsReceived() {
		viewModelScope.launch(Dispatchers.IO) {
			val notifications: List<Notification> = Notification.getUnconfirmed()
			for (notification: Notification in notifications) {
				try {
					val statusResponse: Response<Boolean> = notificationInterface.postTaskReceived(
							HashMap<String, Any>()
									.also { it["DeviceID"] = GlobalPreference.deviceId }
									.also { it["st_ID"] = notification.stID }
									.also { it["ReceivedDate"] = notification.created.formatIso8601() }
					)
					
					// A null body makes the left side null, and null.equals("true") is false, so
					// the notification stays unconfirmed; a body of true becomes "true" and is
					// confirmed.
					if(statusResponse.body()?.toString()?.lowercase(Locale.getDefault()).equals("true"))
						Notification.confirm(notification.stID)
					
				} catch (ex: Exception) {
					Log.d(ex.javaClass.simpleName, ex.toString())
				}
			}
		}
	}
	
}
