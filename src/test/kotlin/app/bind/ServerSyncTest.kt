/*
 * Runs SyncWorker and RepeatRequestsWorker directly against ApiServer on a local port, with each
 * worker's managers built from the app's own factory objects over one Retrofit instance rather
 * than through Hilt. One test checks that a full sync fills Realm and records every sync time.
 * Another stops the server, then makes an employee binding, a transport pass with photos and a
 * transport state change, restarts the server and checks that the resend worker delivers them and
 * clears the pending counts. The third sends an object state and reads it back through a sync.
 * Each test starts with freshRealm, and tearDown stops the server.
 */
package app.bind

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.models.DeviceInfo
import app.models.SwatTranInOutPhotoModel
import app.models.TransportRecord
import app.module.ApiClientFactory
import app.module.ApiRetrofitFactory
import app.module.ApiSerializerFactory
import app.module.BindManagerFactory
import app.module.CheckObjectServiceFactory
import app.module.DataServiceFactory
import app.module.FirebaseServiceFactory
import app.module.HeaderInterceptorFactory
import app.module.ObjectStateServiceFactory
import app.module.SwatServiceFactory
import app.module.SwatStateSyncFactory
import app.module.SyncManagerFactory
import app.module.TransportInOutJsonServiceFactory
import app.module.TaskServiceFactory
import app.records.Farm
import app.records.FarmObject
import app.records.Stamp
import app.records.Warehouse
import app.records.freshRealm
import cards.BaseCard
import cards.OrgCard
import cards.StampedCard
import cards.TransportCard
import java.util.UUID
import java.util.concurrent.Executor
import kns.KnsDocument
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import stubs.server.ApiServer
import ua.lorlatec.mox.core.preference.GlobalPreference
import ua.lorlatec.mox.core.workers.RepeatRequestsWorker
import ua.lorlatec.mox.core.workers.SyncWorker

/** Sync, resend and state changes as the workers run them, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerSyncTest {
    private val context get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Runs every task on the calling thread, so work handed to WorkManager or to a worker's
     * executors finishes before the call returns.
     */
    private val direct = Executor { it.run() }
    /**
     * Port the server picked at startup; it is kept so a test that stops the server can restart it
     * where the Retrofit base URL still points.
     */
    private var port = 0
    private lateinit var retrofit: Retrofit

    @Before
    fun setUp() {
        freshRealm()
        GlobalPreference.deviceId = "test-device-01"
        port = ApiServer.start(0)
        // Uses the app's serializer, client and header interceptor factories and replaces only the
        // base URL, so requests pass through the same chain the app builds.
        retrofit = ApiRetrofitFactory.create(ApiSerializerFactory.create(), ApiClientFactory.create(HeaderInterceptorFactory.create()))
            .newBuilder().baseUrl("http://127.0.0.1:$port/").build()
        // the workers' notifications name WorkManager's cancel intent
        runCatching { WorkManager.initialize(context, Configuration.Builder().setExecutor(direct).build()) }
    }

    @After
    fun tearDown() = ApiServer.stop()

    /**
     * Builds the parameters by hand so a worker can be constructed and run directly: a random id,
     * empty input, no tags, attempt count and generation 0, and every executor on the calling
     * thread.
     */
    private fun params(): WorkerParameters {
        val done = { SettableFuture.create<Void>().apply { set(null) } }
        // The progress and foreground updaters return a future that is already complete, so any
        // setProgress or setForeground call from the worker returns at once.
        return WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct,
            WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> done() }, { _, _, _ -> done() })
    }

    private fun swatStateSync() = SwatStateSyncFactory.create(ObjectStateServiceFactory.create(retrofit),
        CheckObjectServiceFactory.create(retrofit), TaskServiceFactory.create(retrofit))

    /**
     * The syncManager field is assigned by hand, where Hilt would otherwise inject it. doWork is a
     * suspend call, hence runBlocking, and its Result is returned for the test to compare.
     */
    private fun sync() = runBlocking {
        SyncWorker(context, params()).apply {
            syncManager = SyncManagerFactory.create(DataServiceFactory.create(retrofit), FirebaseServiceFactory.create(retrofit))
        }.doWork()
    }

    @Test
    fun fullSyncFillsRealmAndRecordsSyncTimes() {
        assertEquals(ListenableWorker.Result.success(), sync())
        assertEquals(listOf("North farm", "South farm"), Farm.all.map { it.descr })
        // Point counts per object, in listAll order: the first object has two points and the
        // second has one.
        assertEquals(listOf(2, 1), FarmObject.listAll().map { it.getPointsKey().size })
        assertEquals(2, Warehouse.findAllByFarmId(1).size + Warehouse.findAllByFarmId(2).size)
        assertEquals(3, KnsDocument.find(2)?.answers?.size)
        with(GlobalPreference) {
            // Each of the ten sync timestamps must be set, so no step of the full sync was
            // skipped.
            listOf(lastObjectsSync, lastObjectsStateSync, lastEmployeeSync, lastOrganisationsSync, lastInvalidCardsSync,
                lastTransportsSync, lastDriversSync, lastTranStateSync, lastWareHouseSync, lastKnsQuestionsSync)
                .forEach { assertTrue(it > 0) }
        }
    }

    private fun enterExit() = EnterExitHelper(TransportInOutJsonServiceFactory.create(retrofit))

    @Test
    fun madeOfflineIsKeptThenResent() {
        // Stopped first, so every call below fails to reach the server and must leave its data
        // pending in Realm.
        ApiServer.stop()
        val truck = TransportCard(BaseCard("77AA88BB", 201), type = "t", bonusBalance = 1)
        val driver = OrgCard(BaseCard("11223344", 31))
        runBlocking {
            BindManagerFactory.create(SwatServiceFactory.create(retrofit)).bindEmployee("AABBCCDD", 12)
            // Passes coordinates, no extra items and one photo; the pending count below expects
            // the pass and its photos to make two work items.
            enterExit().registerTransportPass(truck, driver, 30.52, 50.45, emptyList(), SwatTranInOutPhotoModel(photo1 = byteArrayOf(1, 2)))
            swatStateSync().updateTransportState(truck, driver, null, null)
        }
        assertEquals(listOf("AABBCCDD"), DeviceInfo.getAll().map { it.cardID })
        // Built only to read the pending counts; it never syncs in this test.
        val counters = SyncManagerFactory.create(DataServiceFactory.create(retrofit), FirebaseServiceFactory.create(retrofit))
        assertEquals(2L, counters.countPendingWork()) // the pass and its photos
        assertEquals(1L, counters.countPendingSyncRecords())

        // Restarted on the same port, since the Retrofit base URL holds that port.
        ApiServer.start(port)
        val resent = runBlocking {
            // Given its three managers by hand, the same way sync() sets SyncWorker's manager.
            RepeatRequestsWorker(context, params()).apply {
                swatStateManager = swatStateSync()
                bindManager = BindManagerFactory.create(SwatServiceFactory.create(retrofit))
                enterExitHelper = enterExit()
            }.doWork()
        }
        assertEquals(ListenableWorker.Result.success(), resent)
        // The binding made offline has been resent, so no DeviceInfo row remains.
        assertEquals(0, DeviceInfo.getAll().size)
        // The server's employee rows now link employee 12 to the card that was bound offline.
        val employee = ApiServer.rows("GetEmployees").map { it.asJsonObject }.single { it["emp_ID"].asInt == 12 }
        assertEquals("AABBCCDD", employee["card_ID"].asString)
        // Exactly one photo post reached the server, and it carries photo1 in the encoded form the
        // serializer writes.
        assertEquals("AQI=", ApiServer.posts("Swat_TranInOutFoto").single()["photo1"].asString)
        assertEquals(0L, counters.countPendingWork())
        // the lock record is kept, marked sent, for the transport journal
        assertEquals(0L, counters.countPendingSyncRecords())
        assertEquals(listOf(1), TransportRecord.getAll().map { it.sync })
    }

    @Test
    fun objectStateChangeReachesServerAndComesBack() {
        // Stamps with padding and an empty entry come back from the server as "Z1;Z2": trimmed,
        // with the blank entry dropped and the rest joined with a semicolon.
        val card = StampedCard(BaseCard("C0FFEE01", 1002), stampCount = 1, stamps = arrayListOf(" Z1 ", "", "Z2"))
        assertTrue(runBlocking { swatStateSync().updateSwatObjectState(card, null, null) })
        // The sync pulls object states back from the server, so the Stamp checked below has made
        // the round trip.
        sync()
        val stamp = Stamp.findByPointId(1002)!!
        assertEquals("Z1;Z2", stamp.stampNo)
        assertEquals("C0FFEE01", stamp.pointCardId)
        assertTrue(stamp.state)
    }
}
