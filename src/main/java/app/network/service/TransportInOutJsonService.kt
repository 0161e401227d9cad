/*
 * Posts transport entry and exit records, and separately their photos. Each request carries a
 * fixed JSON Content-Type header that is set by annotation rather than left to the converter.
 */
package app.network.service

import app.models.SwatTranInOutPhotoModel as TranInOutPhoto
import ua.lorlatec.mox.core.dao.TransportInOutModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface TransportInOutJsonService {

    @Headers("Content-Type: application/json")
    @POST("api/Swat_TranInOut")
    suspend fun postTransportInOutJson(@Body tr: TransportInOutModel): Response<Boolean>

    /**
     * Photos go to their own Swat_TranInOutFoto path, in a request separate from the record.
     */
    @Headers("Content-Type: application/json")
    @POST("api/Swat_TranInOutFoto")
    suspend fun postTransportPhotoJson(@Body tr: TranInOutPhoto): Response<Boolean>

}
