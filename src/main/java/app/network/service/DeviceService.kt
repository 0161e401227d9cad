/*
 * Declares Retrofit endpoints for device-level exchange: uploading app device info, fetching a
 * Wialon token and admin device info, and registering the device with a password.
 */
package app.network.service

import ua.lorlatec.mox.core.dao.AppDeviceInfo
import ua.lorlatec.mox.core.dao.DeviceAdmin
import ua.lorlatec.mox.core.dao.wialon.WialonToken
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface DeviceService {

    @POST("api/AppDeviceInfo")
    suspend fun postAppDeviceInfo(@Body deviceInfo: AppDeviceInfo): Response<Boolean>

    @GET("api/GetWialonToken")
    suspend fun getWialonToken(): Response<WialonToken>

    /**
     * The password travels in the URL query string as pass=..., not in a request body.
     */
    @GET("api/DeviceReg")
    suspend fun registerDevice(@Query("pass") pass: String): Response<Boolean>

    @GET("api/GetDeviceInfo")
    suspend fun getDeviceInfo(): Response<DeviceAdmin>

}
