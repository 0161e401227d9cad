/*
 * Realm model for a single check result that Gson maps with the names in SerializedName: two ids,
 * a string value, coordinates, a comment and a date string, all non-null with empty or zero
 * defaults.
 */
package app.realm.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class CheckObjectResult : RealmObject() {
    @SerializedName("ap_ID") var apId: Int = 0
    @SerializedName("ae_ID") var aeId: Int = 0
    @SerializedName("Val_Str") var valStr: String = ""
    @SerializedName("Latitude") var latitude: Float = 0f
    @SerializedName("Longitude") var longitude: Float = 0f
    @SerializedName("Comment") var comment: String = ""
    @SerializedName("DateR") var dateR: String = ""

    companion object {
    }
}
