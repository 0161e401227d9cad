/*
 * Pushes state changes for stamped point cards and transport cards to the server, and saves
 * locally any that fail so they can be sent again later. Each update method first writes a flag
 * into the matching local Realm object inside a transaction. It then builds a record from the
 * card, posts it through ObjectStateService and saves the record locally unless the reply body
 * reads "true" in any letter case. syncCached walks the stored notifications, stamps, transport
 * records, point card marks, photos and check requests, posts each one, and clears or confirms
 * only those the server answers with "true".
 */
package app.bind

import android.util.Log
import cards.NamedCard
import cards.OrgCard
import cards.StampedCard
import cards.TransportCard
import app.document.Document
import app.models.PointCardRecord
import app.models.PointCardRecord.Companion.removeFromSaved
import app.models.PointStamp
import app.models.PointStamp.Companion.removeFromSaved
import app.models.PointStamp.Companion.saveForLatter
import app.models.TransportRecord
import app.models.TransportRecord.Companion.saveForLatter
import app.network.service.CheckObjectService
import app.network.service.ObjectStateService
import app.network.service.TaskService
import app.notification.Notification
import app.realm.model.CheckObjectRequest
import app.realm.model.CheckObjectRequest.Companion.delete
import app.realm.model.DocumentPhoto
import app.realm.model.DocumentPhoto.Companion.delete
import app.records.DriverRecord
import app.records.Stamp
import app.records.TransportRecord as TransportObject
import app.records.Vehicle
import app.util.DeviceUtils
import io.realm.Realm
import ua.lorlatec.mox.core.preference.GlobalPreference
import java.util.Date
import java.util.Locale

/**
 * Holds three services: objectStateApi takes stamp and transport states, knsApi takes point marks,
 * photos and check requests, and notificationApi takes task receipts; no other state is kept, so
 * the methods need no call order.
 */
class SwatStateSync(
    private val objectStateApi: ObjectStateService,
    private val knsApi: CheckObjectService,
    private val notificationApi: TaskService
) {

    /**
     * Finds the first Stamp whose pointId equals this card's typeId and sets its state to true
     * only when stampCount is exactly 1, so 0 or 2 give false; with no matching Stamp nothing
     * changes. The Realm passed in must be in a write transaction, which both callers open.
     */
    private fun StampedCard.applyCardFlag(local: Realm) {
        local.where(Stamp::class.java)
            .equalTo("pointId", this.baseCard.typeId)
            .findFirst()?.apply {
                state = (this@applyCardFlag.stampCount == 1)
            }
    }

    /**
     * Same rule as applyCardFlag for transport: the first matching record's state becomes true
     * only when bonusBalance equals 1, and a missing record is skipped.
     */
    private fun TransportCard.applyTransportFlag(local: Realm) {
        val realmRecord: TransportObject? = local.where(TransportObject::class.java)
            .equalTo("objectId", this.baseCard.typeId)
            .findFirst()
        realmRecord?.state = (this.bonusBalance == 1)
    }

    /**
     * Returns true only when the server accepts the state; the local Stamp flag is committed
     * before the request, so it stays changed even when the post fails and the record is saved for
     * later instead.
     */
    suspend fun updateSwatObjectState(
        objectCard: StampedCard,
        ownerOrg: NamedCard?,
        notificationId: Int?
    ): Boolean {
        // use closes the Realm instance once the transaction has committed, before any network
        // work starts.
        Realm.getDefaultInstance().use { local ->
            local.executeTransaction { tx ->
                objectCard.applyCardFlag(tx)
            }
        }

        val record = PointStamp()
        record.pointId = objectCard.baseCard.typeId
        record.pointCardId = objectCard.baseCard.cardId
        record.stampNo = joinNonEmpty(objectCard.stamps)
        // The record carries the raw stampCount, while the local flag above keeps only whether it
        // equals 1.
        record.state = objectCard.stampCount

        // Without an owner organisation the manager fields keep their defaults.
        ownerOrg?.let {
            record.managerId = it.baseCard.typeId
            record.managerCardId = it.baseCard.cardId
        }

        record.stId = notificationId
        var posted = false
        try {
            val response = objectStateApi.changeObjectState(record)
            if (response.isSuccessful) {
                val success = response.body()
                    .toString()
                    .lowercase(Locale.getDefault())
                // Lowercasing makes "True" or "TRUE" count as success; any other body, such as
                // "false" or an error text, leaves posted false.
                if ("true" == success) {
                    posted = true
                }
            }
        } catch (e: Exception) {
            // Exceptions are only logged, so they fall through to the local save below.
            Log.d(e.javaClass.simpleName, e.toString())
        }

        // A failed post is kept through saveForLatter; syncCached resends whatever
        // PointStamp.getAll() returns.
        if (!posted) {
            record.saveForLatter()
        }

        return posted
    }




    /**
     * Same flow as updateSwatObjectState for transport cards, but the record also carries the
     * time, position, vehicle and driver details.
     */
    suspend fun updateTransportState(
        card: TransportCard,
        manager: OrgCard,
        longitude: Double?,
        latitude: Double?
    ): Boolean {
        Realm.getDefaultInstance().use { local ->
            local.executeTransaction { tx ->
                card.applyTransportFlag(tx)
            }
        }

        val tr = TransportRecord()
        tr.driverId = manager.baseCard.typeId
        tr.driverTag = manager.baseCard.cardId
        tr.objectId = card.baseCard.typeId
        tr.transportTag = card.baseCard.cardId
        tr.objectType = card.type
        tr.stampNo = joinNonEmpty(card.stamps)
        tr.state = card.bonusBalance
        tr.dateR = Date()
        // Missing coordinates are sent as 0.0 rather than null.
        tr.lon = longitude ?: 0.0
        tr.latt = latitude ?: 0.0
        tr.sync = 0

        // When no Vehicle matches the typeId and type, all four vehicle fields become empty
        // strings.
        val veh = Vehicle.findByTranIdAndType(card.baseCard.typeId, card.type)
        tr.tranName = veh?.tranName ?: ""
        tr.tranStateNum = veh?.stateNumber ?: ""
        tr.tranInvNum = veh?.invNumber ?: ""
        tr.tranOrg = veh?.farmName ?: ""

        val drv = DriverRecord.findByDriverId(manager.baseCard.typeId)
        // The name is the two driver keys joined by a single space.
        tr.driverName = "${drv?.getDriverNameKey()} ${drv?.getSubName1Key()}"

        var posted = false
        try {
            val response = objectStateApi.postTransportState(tr)
            if (response.isSuccessful) {
                val success = response.body()
                    .toString()
                    .lowercase(Locale.getDefault())
                if ("true" == success) {
                    posted = true
                }
            }
        } catch (e: Exception) {
            Log.d(e.javaClass.simpleName, e.toString())
        }

        if (!posted) {
            tr.saveForLatter()
        }

        return posted
    }

    /**
     * Trims each entry and drops blank ones before joining with ";", so [" A1 ", "", "B2"] becomes
     * "A1;B2"; an empty or all-blank list gives an empty string.
     */
    private fun joinNonEmpty(list: List<String>): String =
        list.asSequence()
            .map(String::trim)
            .filter(String::isNotEmpty)
            .joinToString(";")

    // Resends cached records; each one the server confirms with "true" is marked as sent.
    suspend fun syncCached() {
        // Each item has its own try, so a failed call is logged and the loop goes on to the next
        // item and the next kind of record. Unlike the update methods, these passes skip the
        // isSuccessful check and decide by the body text alone.
        Notification.getUnconfirmed().forEach { n ->
            try {
                val req = HashMap<String, Any>()
                // The receipt is a plain map holding the device id, the task id and the
                // notification's creation time as ISO 8601 text.
                req["DeviceID"] = GlobalPreference.deviceId
                req["st_ID"] = n.stID
                req["ReceivedDate"] = DeviceUtils.formatIso8601(n.created)

                val response = notificationApi.postTaskReceived(req)
                val done = response.body()
                    .toString()
                    .lowercase(Locale.getDefault())
                if ("true" == done) Notification.confirm(n.stID)
            } catch (ex: Exception) {
                Log.d(ex.javaClass.simpleName, ex.toString())
            }
        }

        // A stamp is removed from local storage only after a "true" reply; otherwise it stays for
        // the next run.
        PointStamp.getAll().forEach { stamp ->
            try {
                val response = objectStateApi.changeObjectState(stamp)
                val done = response.body()
                    .toString()
                    .lowercase(Locale.getDefault())
                if ("true" == done) stamp.removeFromSaved()
            } catch (ex: Exception) {
                Log.d(ex.javaClass.simpleName, ex.toString())
            }
        }

        TransportRecord.unsent().forEach { tr ->
            try {
                val response = objectStateApi.postTransportState(tr)
                val done = response.body()
                    .toString()
                    .lowercase(Locale.getDefault())
                // Transport records are marked through TransportRecord.markSent instead of being
                // removed.
                if ("true" == done) TransportRecord.markSent(tr)
            } catch (ex: Exception) {
                Log.d(ex.javaClass.simpleName, ex.toString())
            }
        }

        PointCardRecord.getAll().forEach { rec ->
            try {
                val response = knsApi.postControlPointMarks(rec)
                val done = response.body()
                    .toString()
                    .lowercase(Locale.getDefault())
                if ("true" == done) rec.removeFromSaved()
            } catch (ex: Exception) {
                Log.d(ex.javaClass.simpleName, ex.toString())
            }
        }

        // The notification pass runs again here, after the record passes, with the same request
        // shape.
        Notification.getUnconfirmed().forEach { n ->
            try {
                val req = HashMap<String, Any>()
                req["DeviceID"] =
                    GlobalPreference.deviceId
                req["st_ID"] = n.stID
                req["ReceivedDate"] = DeviceUtils.formatIso8601(n.created)

                val response = notificationApi.postTaskReceived(req)
                val done = response.body()
                    .toString()
                    .lowercase(Locale.getDefault())
                if ("true" == done) Notification.confirm(n.stID)
            } catch (ex: Exception) {
                Log.d(ex.javaClass.simpleName, ex.toString())
            }
        }

        DocumentPhoto.getAll().forEach { photo ->
            try {
                val response = knsApi.checkObjectPhotos(photo)
                val done = response.body()
                    .toString()
                    .lowercase(Locale.getDefault())
                // A photo is deleted locally only after the server answers "true".
                if ("true" == done) photo.delete()
            } catch (ex: Exception) {
                Log.d(ex.javaClass.simpleName, ex.toString())
            }
        }

        CheckObjectRequest.getAll().forEach { req ->
            try {
                val response = knsApi.checkObjects(req)
                val done = response.body()
                    .toString()
                    .lowercase(Locale.getDefault())
                // The document revision is set before req.delete(), so req.docGuid is read while
                // the request is still in place.
                if ("true" == done) {
                    Document.updateRevision(req.docGuid, 2)
                    req.delete()
                }
            } catch (ex: Exception) {
                Log.d(ex.javaClass.simpleName, ex.toString())
            }
        }
    }

    /**
     * Posts one check request and returns true only for a "true" body in any letter case; an
     * exception gives false. Nothing is stored on failure here, so keeping the request for
     * syncCached is left to the caller.
     */
    suspend fun sendCheckDocument(request: CheckObjectRequest): Boolean {
        return try {
            val response = knsApi.checkObjects(request)
            response.body()
                .toString()
                .lowercase(Locale.getDefault())
                .equals("true")
        } catch (ex: Exception) {
            Log.d(ex.javaClass.simpleName, ex.toString())
            false
        }
    }

    /**
     * Works like sendCheckDocument, but for a single photo through checkObjectPhotos.
     */
    suspend fun sendCheckDocumentPhoto(photo: DocumentPhoto): Boolean {
        return try {
            val response = knsApi.checkObjectPhotos(photo)
            response.body()
                .toString()
                .lowercase(Locale.getDefault())
                .equals("true")
        } catch (ex: Exception) {
            Log.d(ex.javaClass.simpleName, ex.toString())
            false
        }
    }
}
