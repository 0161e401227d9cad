/*
 * Declares Retrofit POST endpoints that upload check results, control point marks and document
 * photos as request bodies. Each call suspends until the server answers with a Boolean wrapped in
 * a Response.
 */
package app.network.service

import app.models.PointCardRecord
import app.realm.model.CheckObjectRequest
import app.realm.model.DocumentPhoto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface CheckObjectService {

    @POST("api/Swat_CheckObjects")
    suspend fun checkObjects(@Body payload: CheckObjectRequest): Response<Boolean>

    @POST("api/Swat_ControlPointMarks")
    suspend fun postControlPointMarks(@Body pr: PointCardRecord): Response<Boolean>

    @POST("api/Swat_CheckObjectPhotos")
    suspend fun checkObjectPhotos(@Body dc: DocumentPhoto): Response<Boolean>

}
