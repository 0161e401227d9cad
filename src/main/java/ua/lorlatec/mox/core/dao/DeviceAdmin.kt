/*
 * Gson model of device admin data. Every parameter has a default, so a no-arg constructor exists
 * and fields missing from the JSON keep their zero or false defaults.
 */
package ua.lorlatec.mox.core.dao

import com.google.gson.annotations.SerializedName

data class DeviceAdmin constructor(
        @SerializedName("LastDocNo") private val lastDocNo: Int = 0,
        @SerializedName("needUpdate") private val needUpdate: Boolean = false,
        @SerializedName("IsNFCAdmin") val isNFCAdmin: Boolean = false,
        @SerializedName("Descr") private val descr: String = "",
        @SerializedName("dev_ID") private val devID: Int = 0,
        @SerializedName("IsTestDevice") val IsTestDevice: Boolean = false)
