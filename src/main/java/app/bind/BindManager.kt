/*
 * Sends NFC card bindings for employees, control points, points, transport and warehouses to
 * SwatService, and keeps each binding in local storage when the send does not succeed. Every bind
 * method builds one record stamped with the current ISO 8601 time and the device id from
 * GlobalPreference, posts it, and caches it unless the server answered with a successful response
 * whose body reads "true". syncCached later replays those caches together with pending photo
 * records and saved transactions. It removes each entry only after the same "true" check.
 * updateCardType works only on local Realm photo records and makes no network call.
 */
package app.bind

import android.util.Log
import app.cards.SavedCard
import app.cards.SavedCard.Companion.removeFromSaved
import app.cards.SavedCard.Companion.saveForLatter
import app.models.DeviceInfo
import app.models.DeviceInfo.Companion.removeFromSaved
import app.models.DeviceInfo.Companion.saveForLatter
import app.models.PhotoRecord
import app.models.PhotoRecord.Companion.removeFromSaved
import app.models.SavedTransaction
import app.models.SavedTransaction.Companion.removeFromSaved
import app.models.TransportCard
import app.models.TransportCard.Companion.removeFromSaved
import app.models.TransportCard.Companion.saveForLatter
import app.models.BindTransportImageModel as TransportImageModel
import app.models.WarehouseCard
import app.models.WarehouseCard.Companion.removeFromSaved
import app.models.WarehouseCard.Companion.saveForLatter
import app.network.service.SwatService
import ua.lorlatec.mox.core.dao.TransportInOutModel
import ua.lorlatec.mox.core.preference.GlobalPreference
import app.records.SavedPoint
import app.records.SavedPoint.Companion.remove
import app.records.SavedPoint.Companion.save
import app.util.DeviceUtils
import io.realm.Realm
import java.util.Date
import java.util.Locale

/**
 * привязка карт: SavedCard / SavedPoint / DeviceInfo / карта транспорта / карта склада
 * и отправка кэшированных данных
 */
class BindManager(private val api: SwatService) {

    /**
     * привязать карту к сотруднику
     */
    suspend fun bindEmployee(cardId: String, userId: Int) {
        // The same object serves as the request body and, on failure, as the cached copy, so its
        // fields must be complete before the post.
        val deviceInfo = DeviceInfo().apply {
            cardID = cardId
            empID = userId
            dateR = DeviceUtils.formatIso8601(Date())
            deviceId = GlobalPreference.deviceId
        }
        // Stays false when the call throws, when the status is not successful, or when the body
        // check fails, so all three cases end in caching.
        var success = false
        try {
            val response = api.postEmployeeNfcBinding(deviceInfo)
            if (response.isSuccessful) {
                // A send counts as done only when the HTTP call succeeds and the body, turned to a
                // string and lowercased, equals "true". A body of true or "TRUE" passes, while a
                // null body gives null, and "false" or any other text also fails.
                success = response.body()?.toString()?.lowercase(Locale.getDefault()) == "true"
            }
        } catch (e: Exception) {
        }
        // reached on every failure path, including swallowed exceptions: the record is kept for
        // syncCached
        if (!success) deviceInfo.saveForLatter()
    }

    /**
     * привязать карту к контрольной точке
     */
    suspend fun bindKNS(cardId: String, pointId: Int) {
        // Same send-then-cache pattern as bindEmployee, with the point id stored as controlPointID
        // of a SavedCard.
        val savedCard = SavedCard().apply {
            this.cardID = cardId
            controlPointID = pointId
            dateR = DeviceUtils.formatIso8601(Date())
            deviceId = GlobalPreference.deviceId
        }
        var success = false
        try {
            val response = api.bindControlPointNfc(savedCard)
            if (response.isSuccessful) {
                success = response.body()?.toString()?.lowercase(Locale.getDefault()) == "true"
            }
        } catch (e: Exception) {
        }
        if (!success) savedCard.saveForLatter()
    }

    /**
     * привязать карту к точке
     */
    suspend fun bindPoint(cardId: String, pointId: Int) {
        // Fields are set through the Key-named properties and a setter for the device id, and a
        // failed record is cached with save rather than saveForLatter.
        val savedPoint = SavedPoint().apply {
            cardIdKey = cardId
            pointIDKey = pointId
            dateRKey = DeviceUtils.formatIso8601(Date())
            setDeviceIdKey(GlobalPreference.deviceId)
        }
        var success = false
        try {
            val response = api.bindPointToObject(savedPoint)
            if (response.isSuccessful) {
                success = response.body()?.toString()?.lowercase(Locale.getDefault()) == "true"
            }
        } catch (e: Exception) {
        }
        if (!success) savedPoint.save()
    }

    /**
     * назначить карту транспорта
     */
    suspend fun bindTransport(cardId: String, type: Int, transportType: String) {
        // The numeric type parameter becomes transportId, while transportType keeps the text
        // value.
        val androidTransportCard = TransportCard().apply {
            cardID = cardId
            transportId = type
            this.transportType = transportType
            dateR = DeviceUtils.formatIso8601(Date())
            devId = GlobalPreference.deviceId
        }
        var success = false
        try {
            val response = api.postTransportNfcBinding(androidTransportCard)
            if (response.isSuccessful) {
                success = response.body()?.toString()?.lowercase(Locale.getDefault()) == "true"
            }
        } catch (e: Exception) {
        }
        // A cached TransportCard is resent by the TransportCard loop in syncCached.
        if (!success) androidTransportCard.saveForLatter()
    }

    /**
     * назначить карту склада
     */
    suspend fun bindWarehouse(cardId: String, warehouseId: Int, employeeId: Int) {
        // One WarehouseCard carries both the warehouse id and the employee id, and on failure it
        // is resent by the WarehouseCard loop in syncCached.
        val warehouseCard = WarehouseCard().apply {
            cardID = cardId
            wh_ID = warehouseId
            this.employeeId = employeeId
            dateR = DeviceUtils.formatIso8601(Date())
            devId = GlobalPreference.deviceId
        }
        var success = false
        try {
            val response = api.linkNfcToWarehouse(warehouseCard)
            if (response.isSuccessful) {
                success = response.body()?.toString()?.lowercase(Locale.getDefault()) == "true"
            }
        } catch (e: Exception) {
        }
        if (!success) warehouseCard.saveForLatter()
    }

    /**
     * обновить карту и тип у фото-записей объекта
     */
    fun updateCardType(cardId: String, parentId: Int, type: String) {
        // use closes the Realm instance even if the transaction throws, and executeTransaction
        // applies the whole update as one write, so either every matching record changes or none
        // does.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                applyCardType(parentId, cardId, type, r)
            }
        }
    }

    /**
     * проставить карту, тип и состояние всем фото-записям с данным parentId
     */
    private fun applyCardType(parentId: Int, cardId: String, type: String, realm: Realm) {
        // Must run inside a write transaction because it changes the queried records in place. If
        // no record has this parentId, nothing changes.
        realm.where(PhotoRecord::class.java)
            .equalTo("parentId", parentId)
            .findAll()
            .forEach { record ->
                record.cardId = cardId
                record.type = type
                // State 1 is the value the photo loop comment in syncCached treats as card-bound,
                // so records updated here become candidates for sending there.
                record.state = 1
            }
    }

    /**
     * отправка кэшированных данных; успешно отправленные удаляются из кэша
     */
    suspend fun syncCached() {
        // Counts photos attempted, not photos accepted, and starts from zero on every call.
        var totalSentImages = 0
        // Taken once, so every photo sent in one run carries the same dateR rather than a time per
        // photo.
        val currentTime = DeviceUtils.formatIso8601(Date())

        // only photos bound to a card (state 1) are sent; a failed one is only logged and stays in
        // the cache for the next run; the loop goes on with the rest
        PhotoRecord.findPending().forEach { record ->
            val transportRequest = TransportImageModel().apply {
                cardID = record.cardId
                /**
                 * transportId takes the record's parentId, the same key updateCardType filters on.
                 */
                transportId = record.parentId
                transportType = record.type
                dateR = currentTime
                devId = GlobalPreference.deviceId
                // devId and deviceID both carry the device id
                deviceID = GlobalPreference.deviceId
                /**
                 * Post-increment gives the first photo order 0, then 1, 2 and so on. With three
                 * pending photos where the second fails, the orders are still 0, 1 and 2, and the
                 * failed one may get a different order on the next run.
                 */
                imageOrder = totalSentImages++
                image = record.image
            }
            try {
                val response = api.postTransportImages(transportRequest)
                if (response.isSuccessful) {
                    if (response.body()?.toString()?.lowercase(Locale.getDefault()) == "true") {
                        record.removeFromSaved()
                    }
                }
            } catch (ex: Exception) {
                // The log tag is the exception's simple class name, and the record is left in the
                // cache.
                Log.d(ex::class.java.simpleName, ex.toString())
            }
        }

        // Each cached record goes back through the same endpoint its bind method used and is
        // removed only after the "true" check, so a failure keeps it for the next call. The loops
        // run one record at a time in this order: photos, employees, points, transport, control
        // points, warehouses, transactions.
        DeviceInfo.getAll().forEach { deviceInfo ->
            try {
                val response = api.postEmployeeNfcBinding(deviceInfo)
                if (response.isSuccessful) {
                    if (response.body()?.toString()?.lowercase(Locale.getDefault()) == "true") {
                        deviceInfo.removeFromSaved()
                    }
                }
            } catch (ex: Exception) {
                Log.d(ex::class.java.simpleName, ex.toString())
            }
        }

        // SavedPoint entries are dropped with remove, the counterpart of the save call in
        // bindPoint.
        SavedPoint.loadAll().forEach { savedPoint ->
            try {
                val response = api.bindPointToObject(savedPoint)
                if (response.isSuccessful) {
                    if (response.body()?.toString()?.lowercase(Locale.getDefault()) == "true") {
                        savedPoint.remove()
                    }
                }
            } catch (ex: Exception) {
                Log.d(ex::class.java.simpleName, ex.toString())
            }
        }

        TransportCard.findAll().forEach { transportCardItem ->
            try {
                val response = api.postTransportNfcBinding(transportCardItem)
                if (response.isSuccessful) {
                    if (response.body()?.toString()?.lowercase(Locale.getDefault()) == "true") {
                        transportCardItem.removeFromSaved()
                    }
                }
            } catch (ex: Exception) {
                Log.d(ex::class.java.simpleName, ex.toString())
            }
        }
        // SavedCard holds the control point bindings cached by bindKNS.
        SavedCard.loadAll().forEach { currentSavedCard ->
            try {
                val response = api.bindControlPointNfc(currentSavedCard)
                if (response.isSuccessful) {
                    if (response.body()?.toString()?.lowercase(Locale.getDefault()) == "true") {
                        currentSavedCard.removeFromSaved()
                    }
                }
            } catch (ex: Exception) {
                Log.d(ex::class.java.simpleName, ex.toString())
            }
        }

        WarehouseCard.findAll().forEach { warehouseCardItem ->
            try {
                val response = api.linkNfcToWarehouse(warehouseCardItem)
                if (response.isSuccessful) {
                    if (response.body()?.toString()?.lowercase(Locale.getDefault()) == "true") {
                        warehouseCardItem.removeFromSaved()
                    }
                }
            } catch (ex: Exception) {
                Log.d(ex::class.java.simpleName, ex.toString())
            }
        }

        // Each saved transaction is rebuilt as a new TransportInOutModel. Its fields are copied
        // exactly as assigned below, including pairs whose names differ, such as status into
        // driCardId and amount into lat, so a change to either model needs this mapping checked.
        SavedTransaction.getAllSaved().forEach { savedTransactionItem ->
            val reqModelCache = TransportInOutModel().apply {
                this.tranId = savedTransactionItem.tranId
                this.tranType = savedTransactionItem.tranType
                this.driId = savedTransactionItem.driId
                this.driCardId = savedTransactionItem.status
                this.lat = savedTransactionItem.amount
                this.lon = savedTransactionItem.total
                this.state = savedTransactionItem.state
                this.stamps = savedTransactionItem.sourceCode
                this.docs = savedTransactionItem.label
                this.stampsFuel = savedTransactionItem.remark
                this.deviceID = savedTransactionItem.description
                this.dateR = savedTransactionItem.dateR
                this.cardID = savedTransactionItem.cardID
                this.ver = savedTransactionItem.version
                // Every replayed transaction is sent with the fixed softName "MX".
                softName = "MX"
            }

            // Items are appended to the agrotoolList of the fresh model, so each request carries
            // only this transaction's items.
            savedTransactionItem.items.forEach { currentAgroToolCache ->
                reqModelCache.agrotoolList.add(currentAgroToolCache)
            }
            try {
                val response = api.postTransportInOut(reqModelCache)
                if (response.isSuccessful) {
                    if (response.body()?.toString()?.lowercase(Locale.getDefault()) == "true") {
                        // A transaction that fails stays cached with its items and is rebuilt from
                        // scratch on the next call.
                        savedTransactionItem.removeFromSaved()
                    }
                }
            } catch (ex: Exception) {
                Log.d(ex::class.java.simpleName, ex.toString())
            }
        }
    }
}
