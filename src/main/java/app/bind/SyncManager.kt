/*
 * Pulls reference lists from the DataService into the local Realm database and reports how much
 * locally stored work is still waiting to be sent. makeSync first deletes sent photos and their
 * files, then runs each download that its GlobalPreference flag turns on, one after another in a
 * fixed order. Each download replaces its Realm rows with the response and records a UTC timestamp
 * in GlobalPreference only when the call succeeds with a body; errors are logged and swallowed, so
 * later downloads still run. The count methods each open the default Realm, query some pending
 * tables and close it on return, and sendToken posts the device's push token to a second service.
 */
package app.bind

import android.util.Log
import app.cards.SavedCard
import app.models.DeviceInfo
import app.models.PhotoRecord
import app.models.PointCardRecord
import app.models.PointStamp
import app.models.SavedTransaction
import app.models.SwatTranInOutPhotoModel as TranInOutPhoto
import app.models.TransportCard
import app.models.TransportRecord
import app.network.service.DataService
import app.network.service.FirebaseService
import app.notification.Notification
import kns.AnswerOption
import kns.KnsDocument
import app.realm.model.CheckObjectRequest
import app.realm.model.DocumentPhoto
import app.records.CardStatus
import app.records.DriverRecord
import app.records.Employee
import app.records.Farm
import app.records.FarmObject
import app.records.SavedPoint
import app.records.Stamp
import app.records.Vehicle
import app.records.Warehouse
import app.records.TransportRecord as SwatTransportRecord
import app.util.saveListToRealm
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import io.realm.Realm
import java.io.File
import java.util.Locale
import ua.lorlatec.mox.core.dao.FirebaseInfo
import ua.lorlatec.mox.core.preference.GlobalPreference

/**
 * Keeps no state of its own, since all results go to Realm or GlobalPreference; api serves every
 * download here, while hubApi is used only by sendToken.
 */
class SyncManager(private val api: DataService, private val hubApi: FirebaseService) {

    /**
     * Epoch milliseconds of this instant; withZone keeps the same instant, so the stored sync
     * times are plain millisecond timestamps.
     */
    private fun DateTime.millisIn(zone: DateTimeZone) = withZone(zone).millis

    /**
     * Replaces DriverRecord rows with the downloaded list. Rows are cleared only after a 2xx
     * response with a non-null body, so an error status, a null body or a thrown exception leaves
     * the old rows and lastDriversSync as they were. saveListToRealm is handed the whole response,
     * not the unwrapped body.
     */
    private suspend fun getDriversAsync() {
        try {
            val response = api.getDrivers()

            if (response.isSuccessful) {
                val driversWrapperModel = response.body()
                if (driversWrapperModel != null) {
                    DriverRecord.clearAll()
                    saveListToRealm(response)
                    GlobalPreference.lastDriversSync = DateTime.now().millisIn(DateTimeZone.UTC)
                }
            }

        } catch (error: Exception) {
            // Any exception, network failures included, is only logged with its class name as tag,
            // so makeSync goes on with the next category.
            Log.d(error.javaClass.simpleName, error.toString())
        }

    }

    /**
     * Same pattern as getDriversAsync, for Employee rows and lastEmployeeSync.
     */
    private suspend fun getEmployeesAsync() {
        try {
            val response = api.getEmployees()

            if (response.isSuccessful) {
                val employeeWrapperModel = response.body()
                if (employeeWrapperModel != null) {
                    Employee.clearAll()
                    saveListToRealm(response)
                    GlobalPreference.lastEmployeeSync = DateTime.now().millisIn(DateTimeZone.UTC)
                }
            }

        } catch (error: Exception) {
            Log.d(error.javaClass.simpleName, error.toString())
        }

    }

    /**
     * Same pattern for CardStatus rows; makeSync calls it only when syncBlockedCards is set.
     */
    private suspend fun getInvalidCardsAsync() {
        try {
            val response = api.getInvalidCards()

            if (response.isSuccessful) {
                val statusWrapperModel = response.body()
                if (statusWrapperModel != null) {
                    CardStatus.clearAll()
                    saveListToRealm(response)
                    GlobalPreference.lastInvalidCardsSync = DateTime.now().millisIn(DateTimeZone.UTC)
                }
            }

        } catch (error: Exception) {
            Log.d(error.javaClass.simpleName, error.toString())
        }

    }

    /**
     * Same pattern for Stamp rows, removed with deleteAll rather than clearAll, stamping
     * lastObjectsStateSync.
     */
    private suspend fun getObjectStateAsync() {
        try {
            val response = api.getObjectsState()

            if (response.isSuccessful) {
                val stateWrapperModel = response.body()
                if (stateWrapperModel != null) {
                    Stamp.deleteAll()
                    saveListToRealm(response)
                    GlobalPreference.lastObjectsStateSync = DateTime.now().millisIn(DateTimeZone.UTC)
                }
            }

        } catch (error: Exception) {
            Log.d(error.javaClass.simpleName, error.toString())
        }

    }

    /**
     * Same pattern for FarmObject rows and lastObjectsSync.
     */
    private suspend fun getObservationObjectsAsync() {
        try {
            val response = api.getObservationObjects()
            if (response.isSuccessful) {
                val observationObjectsWrapperModel = response.body()
                if (observationObjectsWrapperModel != null) {
                    FarmObject.clearAll()
                    saveListToRealm(response)
                    GlobalPreference.lastObjectsSync = DateTime.now().millisIn(DateTimeZone.UTC)
                }
            }

        } catch (error: Exception) {
            Log.d(error.javaClass.simpleName, error.toString())
        }
    }

    /**
     * Same pattern, fed by getFarms, for Farm rows and lastOrganisationsSync.
     */
    private suspend fun getOrganizationsAsync() {
        try {
            val response = api.getFarms()


            if (response.isSuccessful) {
                val farmsWrapperModel = response.body()
                if (farmsWrapperModel != null) {

                    Farm.deleteAll()
                    saveListToRealm(response)
                    GlobalPreference.lastOrganisationsSync = DateTime.now().millisIn(DateTimeZone.UTC)
                }
            }

        } catch (error: Exception) {
            Log.d(error.javaClass.simpleName, error.toString())
        }
    }

    /**
     * Same pattern, fed by getTransportStates, stamping lastTranStateSync.
     */
    private suspend fun getSwatTransportsAsync() {
        try {
            val response = api.getTransportStates()
            if (response.isSuccessful) {
                val swatTransportWrapperModel = response.body()
                if (swatTransportWrapperModel != null) {
                    // SwatTransportRecord is the app.records TransportRecord, not the app.models
                    // TransportRecord whose unsynced rows the pending counts read.
                    SwatTransportRecord.deleteAll()
                    saveListToRealm(response)
                    GlobalPreference.lastTranStateSync = DateTime.now().millisIn(DateTimeZone.UTC)
                }
            }
        } catch (error: Exception) {
            Log.d(error.javaClass.simpleName, error.toString())
        }

    }

    /**
     * Same pattern for Vehicle rows and lastTransportsSync.
     */
    private suspend fun getTransportsAsync() {
        try {
            val response = api.getTransports()
            if (response.isSuccessful) {
                val transportsWrapperModel = response.body()
                if (transportsWrapperModel != null) {
                    Vehicle.deleteAll()
                    saveListToRealm(response)
                    GlobalPreference.lastTransportsSync = DateTime.now().millisIn(DateTimeZone.UTC)
                }
            }

        } catch (error: Exception) {
            Log.d(error.javaClass.simpleName, error.toString())
        }

    }

    /**
     * Same pattern for Warehouse rows and lastWareHouseSync.
     */
    private suspend fun getWareHouseAsync() {
        try {
            val response = api.getWareHouses()

            if (response.isSuccessful) {
                val warehouseWrapperModel = response.body()
                if (warehouseWrapperModel != null) {
                    Warehouse.deleteAll()
                    saveListToRealm(response)
                    GlobalPreference.lastWareHouseSync = DateTime.now().millisIn(DateTimeZone.UTC)
                }
            }
        } catch (error: Exception) {
            Log.d(error.javaClass.simpleName, error.toString())
        }

    }

    private fun clearImages() {
        // Runs the deletion in one write transaction on the default Realm, and use closes the
        // instance even if the deletion throws.
        Realm.getDefaultInstance().use { db -> db.executeTransaction { deleteImageFiles(it) } }

    }

    /**
     * Needs an open write transaction, because deleteAllFromRealm is a write; clearImages provides
     * it.
     */
    private fun deleteImageFiles(db: Realm) {

        // only the sent photos (state 2): the others are still to be sent or bound
        val images = db.where(PhotoRecord::class.java).equalTo("state", 2).findAll()
        for (photo in images) {
            // The photo field is taken as a file path; a missing file is simply skipped, and its
            // row is still removed below.
            val f: File = File(photo.photo)
            if (f.exists()) {
                f.delete()
            }
        }

        // Their rows go with their files.
        images.where().equalTo("state", 2).findAll().deleteAllFromRealm()
    }

    /**
     * clearImages is not a suspend call and runs on the calling thread before any network request.
     * Each enabled download is then awaited before the next starts, in the order below; with every
     * flag off, only the image cleanup happens.
     */
    suspend fun makeSync() {
        clearImages()

        if (GlobalPreference.syncBlockedCards) {
            getInvalidCardsAsync()
        }

        if (GlobalPreference.syncTranState) {
            getSwatTransportsAsync()
        }

        if (GlobalPreference.syncObjectState) {
            getObjectStateAsync()
        }

        if (GlobalPreference.syncOrganizations) {
            getOrganizationsAsync()
        }

        if (GlobalPreference.syncTransports) {
            getTransportsAsync()
        }

        if (GlobalPreference.syncDrivers) {
            getDriversAsync()
        }

        if (GlobalPreference.syncWareHouse) {
            getWareHouseAsync()
        }

        if (GlobalPreference.syncEmployee) {
            getEmployeesAsync()
        }

        if (GlobalPreference.syncObjects) {
            getObservationObjectsAsync()
        }

        if (GlobalPreference.syncKnsQuestions) {
            getKnsQuestionsAsync()
        }
    }

    /**
     * GET NUMBER OF RECORDS WAITING FOR SYNC
     */
    fun countSwatRecords(): Long {
        // The return inside use leaves the function, and use still closes the Realm first; for
        // example, 3 CheckObjectRequest rows and 2 DocumentPhoto rows give 5.
        Realm.getDefaultInstance().use { db ->
            val checkObjectWork = db.where(CheckObjectRequest::class.java).count()
            val photoWork = db.where(DocumentPhoto::class.java).count()
            return checkObjectWork + photoWork
        }
    }

    fun countTransportRecords(): Long {
        // Counts every PointCardRecord row, with no filter.
        Realm.getDefaultInstance().use { db -> return db.where(PointCardRecord::class.java).count() }

    }

    /**
     * Sends the stored device id and push token. The result is true only for a 2xx response whose
     * body, as text, lowercases to "true"; every other path gives false, so null is never
     * returned.
     */
    suspend fun sendToken(): Boolean? {
        try {
            val info = FirebaseInfo()
            info.deviceID = GlobalPreference.deviceId
            info.token = GlobalPreference.fbToken
            val response = hubApi.postFirebaseInfo(info)
            if (response.isSuccessful) {
                val state = response.body()
                // A body of "True" lowercases to "true" and gives true; a null body makes the
                // chain null, and null.equals("true") is false.
                return state?.toString()?.lowercase(Locale.getDefault()).equals("true")
            } else {
                return false
            }
        } catch (error: Exception) {
            Log.d(error.javaClass.simpleName, error.toString())
        }
        // Reached only after an exception has been caught and logged.
        return false

    }

    /**
     * Counts PhotoRecord rows in state 1; rows in state 2 are the ones clearImages deletes
     * instead.
     */
    fun countUnsyncedImages(): Long {
        Realm.getDefaultInstance().use { db ->
            return db.where(PhotoRecord::class.java)
                    .equalTo("state", 1).count()
        }
    }

    /**
     * PointStamp rows count without a filter, TransportRecord rows only where sync is 0; 4 stamps
     * and 2 unsynced transports give 6.
     */
    fun countPendingSyncRecords(): Long {
        Realm.getDefaultInstance().use { db ->
            val pointWorks = db.where(PointStamp::class.java).count()
            val transportWorks = db.where(TransportRecord::class.java).equalTo("sync", 0).count()
            return pointWorks + transportWorks
        }
    }

    /**
     * Adds three unfiltered table counts: DeviceInfo, TransportCard and SavedPoint.
     */
    fun countPendingItems(): Long {
        Realm.getDefaultInstance().use { db ->
            val deviceInfoWork = db.where(DeviceInfo::class.java).count()
            val transportCardWork = db.where(TransportCard::class.java).count()
            val deviceWork = db.where(SavedPoint::class.java).count()
            return deviceInfoWork + transportCardWork  + deviceWork
        }
    }

    fun countPendingChanges(): Long {

        // Sums, from one Realm instance, the sets counted by countPendingSyncRecords,
        // countUnsyncedImages, countPendingItems, countTransportRecords, countHaRecords and
        // countSwatRecords, plus SavedTransaction rows and unconfirmed notifications;
        // TranInOutPhoto rows, counted by countPendingWork, are not in this sum.
        Realm.getDefaultInstance().use { db ->
            val pointWorks = db.where(PointStamp::class.java).count()
            val transportWorks = db.where(TransportRecord::class.java).equalTo("sync", 0).count()
            val pendingImages = db.where(PhotoRecord::class.java).equalTo("state", 1).count()
            val deviceInfoWork = db.where(DeviceInfo::class.java).count()
            val transportCardWork = db.where(TransportCard::class.java).count()
            val deviceWork = db.where(SavedPoint::class.java).count()
            val pointCardWork = db.where(PointCardRecord::class.java).count()
            val haCardWork = db.where(SavedCard::class.java).count()
            // The notification count comes from Notification.getUnconfirmed(), not from this Realm query.
            // It is an Int widened to Long in the sum.
            val notificationWork = Notification.getUnconfirmed().size
            val transactionWork = db.where(SavedTransaction::class.java).count()
            val swatCheckObjectWork = db.where(CheckObjectRequest::class.java).count()
            val docPhotoWork = db.where(DocumentPhoto::class.java).count()

            return pointWorks + transportWorks + pendingImages + deviceInfoWork + transportCardWork  + deviceWork+
                    pointCardWork + haCardWork + notificationWork + transactionWork + swatCheckObjectWork +docPhotoWork
        }
    }

    /**
     * Clears both AnswerOption and KnsDocument before a single saveListToRealm call refills them,
     * then stamps lastKnsQuestionsSync; it is public, so it can run on its own as well as from
     * makeSync.
     */
    suspend fun getKnsQuestionsAsync() {

        try {
            val response = api.getFormQuestions()

            if (response.isSuccessful) {
                val wrapperModel = response.body()
                if (wrapperModel != null) {
                    AnswerOption.deleteAll()
                    KnsDocument.deleteAll()
                    saveListToRealm(response)
                    GlobalPreference.lastKnsQuestionsSync = DateTime.now().millisIn(DateTimeZone.UTC)
                }
            }

        } catch (error: Exception) {
            Log.d(error.javaClass.simpleName, error.toString())
        }
    }

    fun countHaRecords(): Long {

        // Counts every SavedCard row; countPendingChanges adds the same count as haCardWork.
        Realm.getDefaultInstance().use { db ->
            return db.where(SavedCard::class.java).count()
        }
    }

    fun countPendingWork(): Long {

        // Each count opens and closes its own Realm instance, so the two totals come from two
        // separate reads; 3 transactions and 1 in/out photo give 4.
        val transactionWorks = Realm.getDefaultInstance().use { db ->
            db.where(SavedTransaction::class.java).count()
        }
        val imageWorks = Realm.getDefaultInstance().use { db ->
            db.where(TranInOutPhoto::class.java).count()
        }

        return transactionWorks + imageWorks
    }
}
