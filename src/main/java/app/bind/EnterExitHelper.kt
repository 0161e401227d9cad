/*
 * Builds a pass record from the transport card, driver card, position, agrotools and photo, then
 * posts the pass and the photo in turn. Whichever of the two the server does not confirm is kept
 * in Realm for a later resend: the pass as a SavedTransaction, the photo as itself. syncCached
 * walks the kept photos and drops each one the server confirms. Both paths go through confirmed,
 * which counts a call only when its response body is true.
 */
package app.bind

import app.models.SavedTransaction
import app.models.SavedTransaction.Companion.saveForLatter
import app.models.ToolModel
import app.models.SwatTranInOutPhotoModel as TranInOutPhoto
import app.models.SwatTranInOutPhotoModel.Companion.removeFromSaved
import app.models.SwatTranInOutPhotoModel.Companion.saveForLatter
import app.network.service.TransportInOutJsonService
import app.util.DeviceUtils
import cards.OrgCard
import cards.TransportCard
import io.realm.Realm
import retrofit2.Response
import ua.lorlatec.mox.core.dao.TransportInOutModel
import ua.lorlatec.mox.core.preference.GlobalPreference
import java.util.Date

/**
 * Registers a transport's pass through the checkpoint (in or out, with its driver, agrotools and
 * photos). A pass or photos the server doesn't confirm are kept for the resend (BindManager.syncCached
 * resends passes, syncCached here the photos).
 */
class EnterExitHelper(private val api: TransportInOutJsonService) {

    suspend fun registerTransportPass(transportCard: TransportCard, driverCard: OrgCard, lon: Number, lat: Number,
                                      agrotools: List<TransportCard>, photo: TranInOutPhoto) {
        // The card's lists become single strings joined with ";", and lat and lon are widened to
        // Double. The pass carries the photo's Doc_Guid.
        val pass = TransportInOutModel(
            tranId = transportCard.baseCard.typeId, tranType = transportCard.type,
            driId = driverCard.baseCard.typeId, driCardId = driverCard.baseCard.cardId,
            lat = lat.toDouble(), lon = lon.toDouble(), state = transportCard.trips,
            stamps = transportCard.stamps.joinToString(";"), Doc_Guid = photo.Doc_Guid,
            docs = transportCard.ttns.joinToString(";"), stampsFuel = transportCard.stampsFuel.joinToString(";")
        ).apply {
            // Each agrotool becomes a ToolModel of its typeId, type and cardId.
            agrotools.forEach { agrotoolList.add(ToolModel(it.baseCard.typeId, it.type, it.baseCard.cardId)) }
            deviceID = GlobalPreference.deviceId
            dateR = DeviceUtils.formatIso8601(Date())
            cardID = transportCard.baseCard.cardId
        }
        // kept in the form BindManager.syncCached resends it
        if (!confirmed { api.postTransportInOutJson(pass) }) SavedTransaction().apply {
            // SavedTransaction's columns are reused: status holds driCardId, amount holds lat,
            // total holds lon, sourceCode holds stamps, label holds docs, remark holds stampsFuel
            // and description holds deviceID.
            tranId = pass.tranId; tranType = pass.tranType; driId = pass.driId; status = pass.driCardId
            amount = pass.lat; total = pass.lon; state = pass.state; sourceCode = pass.stamps; label = pass.docs
            remark = pass.stampsFuel; description = pass.deviceID; dateR = pass.dateR; cardID = pass.cardID
            items.addAll(pass.agrotoolList)
        }.saveForLatter()
        // The photo is posted even when the pass failed, and each of the two is kept on its own.
        if (!confirmed { api.postTransportPhotoJson(photo) }) photo.saveForLatter()
    }

    /** Resends the kept photos; each one the server confirms is removed. */
    suspend fun syncCached() {
        // copyFromRealm detaches the results, so they stay usable after use closes the Realm
        // instance, and the posts run outside it.
        Realm.getDefaultInstance().use { it.copyFromRealm(it.where(TranInOutPhoto::class.java).findAll()) }
            .forEach { if (confirmed { api.postTransportPhotoJson(it) }) it.removeFromSaved() }
    }

    /**
     * Any exception thrown by the call counts as unconfirmed, so a network failure leaves the item
     * kept.
     */
    private inline fun confirmed(call: () -> Response<Boolean>) = try {
        // Retrofit's body() is null for a non-2xx response, so an error status also gives false.
        call().body() == true
    } catch (e: Exception) {
        false
    }
}
