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

        val record = PointCardRecord().apply {
            deviceId = GlobalPreference.deviceId
            pointCardId = card.baseCard.cardId
            pointId = card.baseCard.typeId
            // This records the time of sending, not the time of the card's date.
            dateR = DeviceUtils.formatIso8601(Date())
        }

        // Unless the call succeeds with a body reading "true" in any letter case, the record is
        // kept for the resend (SwatStateSync.syncCached), including when the call throws.
        try {
            api.postControlPointMarks(record).apply {
                if (isSuccessful && body()?.toString()?.lowercase(Locale.getDefault())?.equals("true") == true) {
                    // ok
                } else {
                    record.saveForLatter()
                }
            }
        } catch (e: Exception) {
            record.saveForLatter()
            Log.d(e.javaClass.simpleName, e.toString())
        }
    }

}
