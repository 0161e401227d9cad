/*
 * Starts MoxApplication as the manifest declares it, with ApiServer listening on the port of the
 * app's default server URL so the app's own network setup reaches it. It checks that the main
 * screen shows each tile with its label and that every listed activity gets a HiltViewModelFactory
 * and can build its view model from it. It also checks that the settings screen receives its
 * injected managers, and that both workers come out of the app's WorkManager worker factory with
 * their managers set and run to success.
 */
package app.di

import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.ApiServer
import ua.lorlatec.mox.MoxApplication
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.workers.RepeatRequestsWorker
import ua.lorlatec.mox.core.workers.SyncWorker
import ua.lorlatec.mox.ui.journal.TransportGuardListActivity
import ua.lorlatec.mox.ui.journal.TransportGuardListViewModel
import ua.lorlatec.mox.ui.main.MainActivity
import ua.lorlatec.mox.ui.main.MainViewModel
import ua.lorlatec.mox.ui.nfc.card.read.inout.TransportEnterExitActivity
import ua.lorlatec.mox.ui.nfc.card.read.inout.TransportEnterExitViewModel
import ua.lorlatec.mox.ui.nfc.card.read.kns.KnsReaderActivity
import ua.lorlatec.mox.ui.nfc.card.read.kns.KnsReaderViewModel
import ua.lorlatec.mox.ui.nfc.card.read.kns.check.ActivityKnsControl
import ua.lorlatec.mox.ui.nfc.card.read.kns.check.KnsControlViewModel
import ua.lorlatec.mox.ui.nfc.card.read.point.ActivityPoint
import ua.lorlatec.mox.ui.nfc.card.read.point.PointViewModel
import ua.lorlatec.mox.ui.nfc.card.read.reader.CardReaderActivity
import ua.lorlatec.mox.ui.nfc.card.read.reader.CardReaderViewModel
import ua.lorlatec.mox.ui.nfc.card.read.transport.TransportInfoActivity
import ua.lorlatec.mox.ui.nfc.card.read.transport.TransportInfoViewModel
import ua.lorlatec.mox.ui.nfc.card.write.clear.ClearCardActivity
import ua.lorlatec.mox.ui.nfc.card.write.clear.ClearCardViewModel
import ua.lorlatec.mox.ui.nfc.card.write.employee.WriteEmployeeActivityWrite
import ua.lorlatec.mox.ui.nfc.card.write.employee.WriteEmployeeViewModel
import ua.lorlatec.mox.ui.nfc.card.write.kns.WriteKnsActivityWrite
import ua.lorlatec.mox.ui.nfc.card.write.kns.WriteKnsViewModel
import ua.lorlatec.mox.ui.nfc.card.write.point.WritePointActivityWrite
import ua.lorlatec.mox.ui.nfc.card.write.point.WritePointViewModel
import ua.lorlatec.mox.ui.nfc.card.write.select.SelectWriteOperationActivity
import ua.lorlatec.mox.ui.nfc.card.write.select.SelectWriteOperationViewModel
import ua.lorlatec.mox.ui.nfc.card.write.transport.WriteTransportActivityWrite
import ua.lorlatec.mox.ui.nfc.card.write.transport.WriteTransportViewModel
import ua.lorlatec.mox.ui.nfc.card.write.warehouse.WriteWareHouseActivityWrite
import ua.lorlatec.mox.ui.nfc.card.write.warehouse.WriteWareHouseViewModel
import ua.lorlatec.mox.ui.preference.PreferenceActivity
import ua.lorlatec.mox.ui.tasks.TasksJournalActivity
import ua.lorlatec.mox.ui.tasks.TasksJournalViewModel

/** The app as the manifest starts it: MoxApplication, its component, its screens and its workers. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app get() = RuntimeEnvironment.getApplication() as MoxApplication

    @Before
    fun startServer() {
        // The port is read from the default_server_url string resource, so the app's requests
        // reach this server without any change to its settings.
        ApiServer.start(Uri.parse(app.getString(R.string.default_server_url)).port)
    }

    @After
    fun stopServer() = ApiServer.stop()

    @Test
    fun mainActivityShowsItsTiles() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and shown.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tiles = mapOf(R.id.cardReaderCard to R.string.read_card, R.id.writeCardCard to R.string.write_card,
            R.id.journalCard to R.string.transport_journal, R.id.transportCard to R.string.enter_exit,
            R.id.knsCard to R.string.kns_reader, R.id.tasksCard to R.string.tasks_journal,
            R.id.controlKnsCard to R.string.kns_control)
        // Each tile must be shown, which needs the tile and all its ancestors to be visible and
        // attached, and its first child must be a TextView with the mapped label.
        for ((id, text) in tiles) {
            val tile = main.findViewById<ViewGroup>(id)
            assertTrue(tile.isShown)
            assertEquals(main.getString(text), (tile.getChildAt(0) as TextView).text.toString())
        }
    }

    @Test
    fun everyActivityGetsItsViewModelFromTheAppsFactory() {
        // Pairs each activity with the view model class it is expected to build through its
        // default factory.
        val screens = listOf<Pair<Class<out AppCompatActivity>, Class<out ViewModel>>>(
            MainActivity::class.java to MainViewModel::class.java,
            CardReaderActivity::class.java to CardReaderViewModel::class.java,
            ActivityPoint::class.java to PointViewModel::class.java,
            TransportInfoActivity::class.java to TransportInfoViewModel::class.java,
            TransportEnterExitActivity::class.java to TransportEnterExitViewModel::class.java,
            TransportGuardListActivity::class.java to TransportGuardListViewModel::class.java,
            KnsReaderActivity::class.java to KnsReaderViewModel::class.java,
            ActivityKnsControl::class.java to KnsControlViewModel::class.java,
            TasksJournalActivity::class.java to TasksJournalViewModel::class.java,
            SelectWriteOperationActivity::class.java to SelectWriteOperationViewModel::class.java,
            ClearCardActivity::class.java to ClearCardViewModel::class.java,
            WriteEmployeeActivityWrite::class.java to WriteEmployeeViewModel::class.java,
            WritePointActivityWrite::class.java to WritePointViewModel::class.java,
            WriteKnsActivityWrite::class.java to WriteKnsViewModel::class.java,
            WriteTransportActivityWrite::class.java to WriteTransportViewModel::class.java,
            WriteWareHouseActivityWrite::class.java to WriteWareHouseViewModel::class.java)
        for ((screen, model) in screens) {
            // Only create() runs; that fires the context-available callback in which the Hilt base
            // classes inject the activity.
            val activity = Robolectric.buildActivity(screen).create().get()
            // The base classes' getDefaultViewModelProviderFactory wraps the default factory in
            // Hilt's, so the activity must report a HiltViewModelFactory.
            assertTrue(screen.simpleName, activity.defaultViewModelProviderFactory is HiltViewModelFactory)
            // Most of these view models have constructor arguments only the app's component supplies.
            assertTrue(screen.simpleName, model.isInstance(ViewModelProvider(activity)[model]))
        }
        // PreferenceActivity gets no view model here. Its injected fields are checked instead, and
        // BasePreferenceActivity's inject fills them during create.
        val settings = Robolectric.buildActivity(PreferenceActivity::class.java).create().get()
        assertNotNull(settings.syncManager)
        assertNotNull(settings.bindManager)
        assertNotNull(settings.swatStateSync)
        assertNotNull(settings.deviceManager)
    }

    @Test
    fun bothWorkersBuiltThroughTheAppsWorkManagerConfigurationRunWithTheirManagers() {
        // The worker factory from the app's WorkManager configuration, which has to build workers
        // with their dependencies.
        val factory = app.workManagerConfiguration.workerFactory
        val direct = Executor { it.run() }
        val done = { SettableFuture.create<Void>().apply { set(null) } }
        for (worker in listOf(RepeatRequestsWorker::class.java, SyncWorker::class.java)) {
            // Built by hand as elsewhere, but with the app's factory, a calling-thread executor
            // and updaters that return completed futures.
            val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
                direct, WorkManagerTaskExecutor(direct), factory, { _, _, _ -> done() }, { _, _, _ -> done() })
            // Looked up by class name, as WorkManager does; the isInstance check fails for
            // anything else, including null.
            val built = factory.createWorker(app, worker.name, params)
            assertTrue(worker.simpleName, worker.isInstance(built))
            // A worker without its managers throws from doWork.
            assertEquals(worker.simpleName, ListenableWorker.Result.success(), runBlocking { (built as CoroutineWorker).doWork() })
        }
    }
}
