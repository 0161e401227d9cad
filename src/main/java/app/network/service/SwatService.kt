/*
 * Declares Retrofit POST endpoints that record transport entry and exit and bind NFC cards, images
 * and points to employees, vehicles, warehouses, control points and objects. Each call sends one
 * model as the request body and suspends until a Boolean response arrives.
 */
package app.network.service

import app.cards.SavedCard
import app.models.DeviceInfo
import app.models.TransportCard
import app.models.BindTransportImageModel as TransportImageModel
import app.models.WarehouseCard
import ua.lorlatec.mox.core.dao.TransportInOutModel
import app.records.SavedPoint
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SwatService {


    /**
     * TransportInOutJsonService posts to this same path but adds an explicit JSON Content-Type
     * header.
     */
    @POST("api/Swat_TranInOut")
    suspend fun postTransportInOut(@Body tr: TransportInOutModel): Response<Boolean>

    @POST("api/Swat_BindEmployeeNFC")
    suspend fun postEmployeeNfcBinding(@Body info: DeviceInfo): Response<Boolean>

    @POST("api/Swat_BindTransportNFC")
    suspend fun postTransportNfcBinding(@Body transport: TransportCard): Response<Boolean>

    @POST("api/Swat_BindTransportImages")
    suspend fun postTransportImages(@Body transportImage: TransportImageModel): Response<Boolean>

    @POST("api/LinkNFCToWarehouse")
    suspend fun linkNfcToWarehouse(@Body warehouseCard: WarehouseCard): Response<Boolean>

    @POST("api/Swat_BindPointToObject")
    suspend fun bindPointToObject(@Body savedPoint: SavedPoint): Response<Boolean>

    @POST("api/Swat_BindControlPointNFC")
    suspend fun bindControlPointNfc(@Body savedCard: SavedCard): Response<Boolean>

}
