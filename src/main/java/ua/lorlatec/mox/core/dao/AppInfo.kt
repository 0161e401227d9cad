/*
 * Gson payload for one app entry, defaulting to name MX, version 1.9.8 and no init date. JSON keys
 * come from SerializedName.
 */
package ua.lorlatec.mox.core.dao

import java.util.Date

import com.google.gson.annotations.SerializedName

data class AppInfo constructor(
        @SerializedName("AppName") var appName: String = "MX",
        @SerializedName("Ver") var ver: String = "1.9.8",
        @SerializedName("InitDate") var initDate: Date? = null,
        @SerializedName("OsVer") val osVer: String = "An",
        @SerializedName("AccountDescr") private var accountDescr: String = "")
