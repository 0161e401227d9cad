/*
 * Gson payload that pairs the stored device id and token with a timestamp and a fixed app
 * identifier. All values are filled at construction.
 */
package ua.lorlatec.mox.core.dao

import java.util.Date

import ua.lorlatec.mox.core.preference.GlobalPreference

import com.google.gson.annotations.SerializedName

class FirebaseInfo {
    @SerializedName("DeviceID") var deviceID: String
    @SerializedName("Token") var token: String
    @SerializedName("DateR") private var dateR: String
    @SerializedName("AppIdentifier") private var appIdentifier: String

    init {
        deviceID = GlobalPreference.deviceId
        token = GlobalPreference.deviceToken
        // Each %< reuses the same Date, so every field comes from one instant, in local time with
        // milliseconds.
        dateR = String.format("%tY-%<tm-%<tdT%<tH:%<tM:%<tS.%<tL", Date())
        appIdentifier = "MOX"
    }
}
