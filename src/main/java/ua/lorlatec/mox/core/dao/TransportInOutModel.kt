/*
 * Carries one transport record as JSON via Gson. The SerializedName strings are the wire keys, so
 * the Kotlin properties can be renamed freely, but changing a string breaks the mapping.
 */
package ua.lorlatec.mox.core.dao

import app.models.ToolModel
import com.google.gson.annotations.SerializedName

/**
 * agrotoolList is the only val, so callers change the list's contents rather than reassign it.
 */
data class TransportInOutModel(
    @SerializedName("tran_ID") var tranId: Int = 0,
    @SerializedName("TranType") var tranType: String = "",
    @SerializedName("dri_ID") var driId: Int = 0,
    @SerializedName("driCard_ID") var driCardId: String = "",
    @SerializedName("Lat") var lat: Double = 0.0,
    @SerializedName("Lon") var lon: Double = 0.0,
    @SerializedName("State") var state: Int = 0,
    @SerializedName("stamps") var stamps: String = "",
    @SerializedName("Doc_Guid") var Doc_Guid: String = "",
    @SerializedName("docs") var docs: String = "",
    @SerializedName("AgroToolList") val agrotoolList: ArrayList<ToolModel> = arrayListOf(),
    @SerializedName("stampsFuel") var stampsFuel: String = "",
) : BaseBindModel()
