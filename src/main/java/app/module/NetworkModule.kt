/*
 * Objects are built in a chain: a client takes the header interceptor, a Retrofit takes a
 * serializer and a client, each service comes from a Retrofit, and each manager takes its
 * services. The API and push-token Retrofits use the server URL that test mode selects at build
 * time. The tracker's URL comes from a string resource. Only the API client adds interceptors and
 * longer timeouts.
 */
package app.module

import app.bind.BindManager
import app.bind.DeviceManager
import app.bind.SwatStateSync
import app.bind.SyncManager
import app.network.HeaderInterceptor
import app.network.RetryInterceptor
import app.network.gson.GsonConverterFactory
import app.network.service.CheckObjectService
import app.network.service.DataService
import app.network.service.DeviceService
import app.network.service.FirebaseService
import app.network.service.ObjectStateService
import app.network.service.SwatService
import app.network.service.TaskService
import app.network.service.TransportInOutJsonService
import app.network.service.WialonService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.preference.GlobalPreference

// The network factories AppComponentImpl calls: Gson, OkHttp clients and the three Retrofit stacks
// (the API, the push-token endpoint on the same server, the tracker), their services and managers.

private fun serverUrl() = if (GlobalPreference.testMode) GlobalPreference.testServerUrl else GlobalPreference.defaultServerUrl

/**
 * Registers the given Gson as the converter. A base URL that has a path must end in "/", or
 * Retrofit.Builder throws.
 */
private fun retrofit(url: String, gson: Gson, client: OkHttpClient): Retrofit =
    Retrofit.Builder().baseUrl(url).client(client).addConverterFactory(GsonConverterFactory.create(gson)).build()

object HeaderInterceptorFactory { @JvmStatic fun create() = HeaderInterceptor() }

/**
 * The API's date pattern has no zone offset, so dates are formatted and parsed in the device's
 * default time zone.
 */
object ApiSerializerFactory { @JvmStatic fun create(): Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create() }

object ApiClientFactory {
    /**
     * Interceptors run in the order they are added, so the header interceptor gets the request
     * before RetryInterceptor does. Connect waits 30 s and read waits 60 s; the write timeout
     * stays at OkHttp's default.
     */
    @JvmStatic fun create(headers: HeaderInterceptor): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(headers).addInterceptor(RetryInterceptor())
        .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()
}

/**
 * serverUrl is read when the Retrofit is built, so changing test mode affects only Retrofits built
 * afterwards.
 */
object ApiRetrofitFactory { @JvmStatic fun create(gson: Gson, client: OkHttpClient) = retrofit(serverUrl(), gson, client) }

object FirebaseSerializerFactory { @JvmStatic fun create(): Gson = Gson() }

/**
 * A default OkHttpClient: no interceptors and OkHttp's default timeouts.
 */
object FirebaseClientFactory { @JvmStatic fun create() = OkHttpClient() }

object FirebaseRetrofitFactory { @JvmStatic fun create(gson: Gson, client: OkHttpClient) = retrofit(serverUrl(), gson, client) }

object WialonSerializerFactory { @JvmStatic fun create(): Gson = Gson() }

/**
 * A default OkHttpClient: no interceptors and OkHttp's default timeouts.
 */
object WialonClientFactory { @JvmStatic fun create() = OkHttpClient() }

object WialonRetrofitFactory {
    /**
     * Takes the client before the serializer, unlike the other Retrofit factories. It reads the
     * URL through GlobalPreference.context, which must be set by the time this runs.
     */
    @JvmStatic fun create(client: OkHttpClient, gson: Gson) =
        retrofit(GlobalPreference.context.getString(R.string.wialon_server_url), gson, client)
}

/**
 * Each service is a Retrofit proxy of its interface; the Retrofit passed in decides which server
 * it calls.
 */
object ObjectStateServiceFactory { @JvmStatic fun create(r: Retrofit): ObjectStateService = r.create(ObjectStateService::class.java) }
object CheckObjectServiceFactory { @JvmStatic fun create(r: Retrofit): CheckObjectService = r.create(CheckObjectService::class.java) }
object TaskServiceFactory { @JvmStatic fun create(r: Retrofit): TaskService = r.create(TaskService::class.java) }
object SwatServiceFactory { @JvmStatic fun create(r: Retrofit): SwatService = r.create(SwatService::class.java) }
object DataServiceFactory { @JvmStatic fun create(r: Retrofit): DataService = r.create(DataService::class.java) }
object FirebaseServiceFactory { @JvmStatic fun create(r: Retrofit): FirebaseService = r.create(FirebaseService::class.java) }
object DeviceServiceFactory { @JvmStatic fun create(r: Retrofit): DeviceService = r.create(DeviceService::class.java) }
object TransportInOutJsonServiceFactory {
    @JvmStatic fun create(r: Retrofit): TransportInOutJsonService = r.create(TransportInOutJsonService::class.java)
}
object WialonServiceFactory { @JvmStatic fun create(r: Retrofit): WialonService = r.create(WialonService::class.java) }

/**
 * Each manager factory wraps the services it is given; the caller picks which Retrofit stack backs
 * them.
 */
object BindManagerFactory { @JvmStatic fun create(api: SwatService) = BindManager(api) }
object DeviceManagerFactory { @JvmStatic fun create(api: DeviceService) = DeviceManager(api) }
object SwatStateSyncFactory {
    @JvmStatic fun create(states: ObjectStateService, checks: CheckObjectService, tasks: TaskService) = SwatStateSync(states, checks, tasks)
}
/**
 * SyncManager gets both the data service and the push-token service.
 */
object SyncManagerFactory { @JvmStatic fun create(api: DataService, hub: FirebaseService) = SyncManager(api, hub) }
