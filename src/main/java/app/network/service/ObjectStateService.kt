/*
 * Posts state changes as request bodies: a point stamp changes an object's state, and a transport
 * record sets a vehicle's state.
 */
package app.network.service

import app.models.PointStamp
import app.models.TransportRecord
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ObjectStateService {

    @POST("api/Swat_ChangeObjectState")
    suspend fun changeObjectState(@Body pointStamp: PointStamp): Response<Boolean>

    /**
     * DataService issues a GET on this same path, so only the HTTP method separates reading from
     * writing.
     */
    @POST("api/Swat_TransportState")
    suspend fun postTransportState(@Body transportRecord: TransportRecord): Response<Boolean>

}
