package app.bind

import android.util.Log
import cards.DatedCard
import app.models.PointCardRecord
import app.models.PointCardRecord.Companion.saveForLatter
import app.network.service.CheckObjectService
import ua.lorlatec.mox.core.preference.GlobalPreference
import app.util.DeviceUtils
import java.util.Date
import java.util.Locale

class KnsManager(private val api: CheckObjectService) {

    suspend fun markCpState(card: DatedCard) {

        val r = PointCardRecord().apply {
            deviceId = GlobalPreference.deviceId
            pointCardId = card.baseCard.cardId
            pointId = card.baseCard.typeId
            // This records the time of sending, not the time of the card's date.
            dateR = DeviceUtils.formatIso8601(Date())
        }

        // Unless the call succeeds with a body reading "true" in any letter case, the record is
        // kept for the resend (SwatStateSync.syncCached), including when the call throws.
        try {
            api.postControlPointMarks(r).apply {
                if (isSuccessful && body()?.toString()?.lowercase(Locale.getDefault())?.equals("true") == true) {
                    // ok
                } else {
                    r.saveForLatter()
                }
            }
        } catch (e: Exception) {
            r.saveForLatter()
            Log.d(e.javaClass.simpleName, e.toString())
        }
    }

}
