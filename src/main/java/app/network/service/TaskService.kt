/*
 * Posts a task-received notice whose body is a string-keyed map.
 */
package app.network.service

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface TaskService {

    /**
     * Keeps Map<String, Any> free of the wildcard types that Retrofit rejects.
     */
    @JvmSuppressWildcards
    @POST("api/Swat_TaskReceived")
    suspend fun postTaskReceived(@Body taskId: Map<String, Any>): Response<Boolean>

}
