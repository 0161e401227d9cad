/*
 * Abstract base for payloads that share device, date, card, version and software-name fields.
 * Subclasses inherit the JSON keys set here.
 */
package ua.lorlatec.mox.core.dao

import com.google.gson.annotations.SerializedName

abstract class BaseBindModel constructor(
        @SerializedName("DeviceID") var deviceID: String = "",
        @SerializedName("DateR") var dateR: String = EMPTY_C_DATE,
        @SerializedName("card_ID") var cardID: String = "",
        @SerializedName("Ver") var ver: String = "1.9.8",
        @SerializedName("SoftName") var softName: String = "MX"){
    companion object{
        /**
         * Default for dateR when no date is supplied.
         */
        const val EMPTY_C_DATE = "0001-01-01T02:00:00"
    }
}
