/*
 * Calls the Wialon ajax.html endpoint with form-encoded fields. A login sends svc and params and
 * returns a Login, postAjaxVoid also sends a session id sid and reads no body, and messages are
 * requested with a caller-built field map.
 */
package app.network.service

import ua.lorlatec.mox.core.dao.wialon.Login
import ua.lorlatec.mox.core.dao.wialon.MessagesResp
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface WialonService {
    @FormUrlEncoded
    @POST("ajax.html")
    suspend fun postAjaxMessages(@FieldMap(encoded = false) params: Map<String, String>): Response<MessagesResp>

    @FormUrlEncoded
    @POST("ajax.html")
    suspend fun postAjaxVoid(
        @Field("svc") svc: String,
        @Field("params") params: String,
        @Field("sid") sid: String
    ): Response<Void?>

    @FormUrlEncoded
    @POST("ajax.html")
    suspend fun postAjaxLogin(
        @Field("svc") svc: String,
        @Field("params") params: String
    ): Response<Login>
}
