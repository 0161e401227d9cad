/*
 * Posts Firebase info as a request body to the relative path Firebase, without the api/ prefix.
 */
package app.network.service

import ua.lorlatec.mox.core.dao.FirebaseInfo
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface FirebaseService {

    @POST("Firebase")
    suspend fun postFirebaseInfo(@Body info: FirebaseInfo): Response<Boolean>

}
