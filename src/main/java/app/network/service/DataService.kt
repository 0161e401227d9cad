/*
 * Declares read-only Retrofit GET endpoints that download reference lists: invalid cards, form
 * questions, vehicles, transport states, drivers, observation objects, farms, employees,
 * warehouses and object states. Each call suspends until the reply arrives and wraps the list in a
 * Response, so callers must check success and a possibly null body themselves.
 */
package app.network.service

import app.records.CardStatus
import app.records.DriverRecord
import app.records.Employee
import app.records.Farm
import app.records.FarmObject
import app.records.Stamp
import app.records.TransportRecord
import app.records.Vehicle
import app.records.Warehouse
import kns.KnsDocument
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface DataService {

    @GET("api/GetInvalidCards")
    suspend fun getInvalidCards(): Response<ArrayList<CardStatus>>

    @GET("api/Swat_FormQuestions")
    suspend fun getFormQuestions(): Response<ArrayList<KnsDocument>>

    @GET("api/Swat_Transports")
    suspend fun getTransports(): Response<ArrayList<Vehicle>>

    @GET("api/Swat_TransportState")
    suspend fun getTransportStates(): Response<ArrayList<TransportRecord>>

    /**
     * Retrofit appends the flag to the URL as alldrivers=true or alldrivers=false. Kotlin callers
     * that omit the argument send true.
     */
    @GET("api/GetDrivers")
    suspend fun getDrivers(@Query("alldrivers") allDrivers: Boolean = true): Response<ArrayList<DriverRecord>>

    @GET("api/ObservationObjects")
    suspend fun getObservationObjects(): Response<ArrayList<FarmObject>>

    @GET("api/Farms")
    suspend fun getFarms(): Response<ArrayList<Farm>>

    @GET("api/GetEmployees")
    suspend fun getEmployees(): Response<ArrayList<Employee>>

    @GET("api/GetWareHouses")
    suspend fun getWareHouses(): Response<ArrayList<Warehouse>>

    @GET("api/Swat_GetObjectsState")
    suspend fun getObjectsState(): Response<ArrayList<Stamp>>

}
