/*
 * Gson payload for this device: the stored device id, the model name and a list of app entries.
 * Defaults are read when each instance is built.
 */
package ua.lorlatec.mox.core.dao

import java.util.ArrayList

import ua.lorlatec.mox.core.preference.GlobalPreference

import com.google.gson.annotations.SerializedName

import app.util.DeviceUtils

data class AppDeviceInfo constructor(
        @SerializedName("DeviceID") private val deviceID: String = GlobalPreference.deviceId,
        @SerializedName("Info") var info: ArrayList<AppInfo> = arrayListOf(),
        @SerializedName("Model") private var model: String? = DeviceUtils.getDeviceName())
