package app.network

import java.io.IOException
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject
import ua.lorlatec.mox.core.preference.GlobalPreference
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    // Reads the request body as text; returns a placeholder text if writing the body fails.
    private fun readBody(request: Request): String? {
        try {
            // Reads through a rebuilt request so the caller's builder state is untouched.
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            copy.body?.writeTo(buffer)
            return buffer.readUtf8()
        } catch (e: IOException) {
            return "Did not work"
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Get the current URL builder
        val urlBuilder = chain.request().url.newBuilder()

        // Check if the request is a GET request
        if (chain.request().method == "GET") {
            // Add the dev_ID query parameter
            urlBuilder.addQueryParameter("dev_ID", GlobalPreference.deviceId)
        }


        // Matches anywhere in the original URL text, path or query, for any method.
        if(chain.request().url.toString().contains("GetWareHouses")){
            urlBuilder.addQueryParameter("whType", "2")
        }

        // Build the new request with the updated URL
        val requestBuilder = chain.request().newBuilder()
            .url(urlBuilder.build())
            .header("Content-Type", "application/json")  // Add application/json header
            .header("DeviceID", GlobalPreference.deviceId)

        // Add test device headers
        if (GlobalPreference.testMode) {
            // The header is always set to true or false, never left out.
            requestBuilder.header("IsTestDevice", "true")
        } else {
            requestBuilder.header("IsTestDevice", "false")
        }

        // Check if the request is a POST request
        if (chain.request().method == "POST") {
            val body = readBody(chain.request())

            if (body != null) {
                // Check if the body contains "Ver"
                if (!body.contains("Ver")) {
                    val bodyAgain = readBody(chain.request())
                    if (bodyAgain != null) {
                        // A body that parses as a JSON object is replaced by this object with
                        // "Ver" added; any other body is sent as it is.
                        val jsonObject = try { JSONObject(bodyAgain) } catch (e: JSONException) { null }
                        if (jsonObject != null) {
                            jsonObject.put("Ver", "1.9.8")
                            val modifiedBody = jsonObject.toString().toRequestBody(
                                "application/json; charset=utf-8".toMediaTypeOrNull()
                            )
                            requestBuilder.post(modifiedBody)
                        }
                    }
                }
            }
        }

        // Proceed with the modified request
        return chain.proceed(requestBuilder.build())
    }
}
