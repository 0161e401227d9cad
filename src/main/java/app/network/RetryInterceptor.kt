package app.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

class RetryInterceptor : Interceptor {
    // Retries a failed request up to two more times, waiting 3 seconds after each retry,
    // and falls back to a synthetic 503 response when every attempt failed.
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        var response: Response? = null
        try {
            response = chain.proceed(req)
        } catch (e: IOException) {
        }

        var tryCount = 0
        // Only an IOException leaves response null; any HTTP status, including 5xx, ends retrying.
        while (response == null && tryCount < 2) {
            response = try {
                chain.proceed(req)
            } catch (e: IOException) {
                null
            }
            // The 3-second sleep follows every retry, including one that succeeds, so the worst
            // case is three attempts plus 6 seconds of waiting.
            tryCount++
            Thread.sleep(3000)
        }

        return response ?: Response.Builder()
            .protocol(Protocol.HTTP_1_1)
            .request(req)
            .message("false")
            .code(503)
            .body(ResponseBody.create("application/json".toMediaTypeOrNull(), "false"))
            .build()
    }
}
