/*
 * Hosts the home screen: onCreate wires each tile to its screen, binds two view-model LiveData
 * streams and starts a permission chain. onResume sets the subtitle and, for a registered device,
 * refreshes the unsent-data indicators, fetches the messaging token and runs a pending sync. Two
 * one-time WorkManager jobs that need a network each hide their own trigger while running. One is
 * started from the toolbar button, the other from the menu or a stored flag. The token path is
 * split: the fetch callback stores and sends the token, and the view model's send result later
 * sets or clears the new-token flag in GlobalPreference.
 */
package ua.lorlatec.mox.ui.main

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.preference.GlobalPreference
import ua.lorlatec.mox.core.workers.RepeatRequestsWorker
import ua.lorlatec.mox.core.workers.SyncWorker
import ua.lorlatec.mox.ui.journal.TransportGuardListActivity
import ua.lorlatec.mox.ui.nfc.card.read.inout.TransportEnterExitActivity
import ua.lorlatec.mox.ui.nfc.card.read.kns.KnsReaderActivity
import ua.lorlatec.mox.ui.nfc.card.read.kns.check.ActivityKnsControl
import ua.lorlatec.mox.ui.nfc.card.read.reader.CardReaderActivity
import ua.lorlatec.mox.ui.nfc.card.write.select.SelectWriteOperationActivity
import ua.lorlatec.mox.ui.preference.PreferenceActivity
import ua.lorlatec.mox.ui.tasks.TasksJournalActivity

import app.util.DeviceUtils

/**
 * Головний екран застосунку: навігація до розділів, перевірка runtime-дозволів,
 * синхронізація через WorkManager та відправка FCM-токена.
 */
class MainActivity : MainBaseActivity(R.layout.activity_main) {
    /**
     * Created lazily through the activity-scoped delegate, so the same view model outlives
     * configuration changes and its LiveData is observed with this activity as lifecycle owner.
     */
    private val viewModel: MainViewModel by viewModels()
    /**
     * Null until the sync menu item is first chosen; observeSyncWork reaches it through a safe
     * call, so worker states reported before that change nothing in the menu.
     */
    private var menuItem: MenuItem? = null

    /**
     * Після наданого дозволу перевірка дозволів повторюється; відмова зупиняє
     * ланцюжок до наступного запуску.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) checkPermissions() }

    private fun checkPermissions() {
        // Permissions are requested one at a time. Each return waits for the launcher callback,
        // which runs this check again once the permission is granted. The device id, the
        // preferences and the token fetch are reached only once all three permissions are granted.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // For example, with phone state granted but fine location not, the first check passes
            // and only the fine-location request is launched; a grant reruns this method, which
            // then moves on to coarse location.
            permissionLauncher.launch(Manifest.permission.READ_PHONE_STATE)
            return
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            return
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
            return
        }
        DeviceUtils.storeDeviceId(this)
        viewModel.initPreferences(packageManager)
        // Without registration no token is fetched here; onResume applies the same registration
        // check before its own fetch.
        if (GlobalPreference.isRegistered) fetchFirebaseToken()
    }

    /**
     * Each tile handler below starts one screen with a bare explicit intent carrying no extras;
     * the view parameter only matches the listener lambdas set in onCreate.
     */
    private fun onCardReaderClick(view: View) {
        startActivity(Intent(this, CardReaderActivity::class.java))
    }

    private fun onWriteClick(view: View) {
        startActivity(Intent(this, SelectWriteOperationActivity::class.java))
    }

    private fun onJournalClick(view: View) {
        startActivity(Intent(this, TransportGuardListActivity::class.java))
    }

    private fun onTransportClick(view: View) {
        startActivity(Intent(this, TransportEnterExitActivity::class.java))
    }

    private fun onKnsClick(view: View) {
        startActivity(Intent(this, KnsReaderActivity::class.java))
    }

    private fun onTasksClick(view: View) {
        startActivity(Intent(this, TasksJournalActivity::class.java))
    }

    private fun onKnsControlClick(view: View) {
        startActivity(Intent(this, ActivityKnsControl::class.java))
    }

    /** Pull-to-refresh: повторна перевірка невідправлених даних. */
    private fun onRefreshRequested() {
        // The result comes back through the visibility LiveData, whose handler applyViewState also
        // stops the refresh spinner.
        viewModel.checkDataForUploading()
    }

    /**
     * Повтор неуспішних запитів; без мережі показується помилка.
     */
    private fun onSyncClick(view: View) {
        // The network check runs before enqueueing, so offline the worker is not queued at all,
        // even though its request also carries a connected-network constraint.
        if (DeviceUtils.isNetworkAvailable(this)) {
            enqueueRepeatRequests()
        } else {
            showErrorDialog(getString(R.string.sync), getString(R.string.no_internet))
        }
    }

    /**
     * Ставить RepeatRequestsWorker у чергу (потрібна мережа) і стежить за його станом.
     */
    private fun enqueueRepeatRequests() {
        val workManager = WorkManager.getInstance(applicationContext)
        // Observation is by tag, so the callback receives infos for every request carrying this
        // tag, not only the one built below.
        workManager.getWorkInfosByTagLiveData("repeatRequestWorker").observe(this) { observeRepeatWork(it) }
        val request = OneTimeWorkRequestBuilder<RepeatRequestsWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .addTag("repeatRequestWorker")
            .build()
        // REPLACE cancels any pending or running work under this unique name and puts the new
        // request in its place, so repeated taps restart the worker instead of queuing a second
        // one.
        workManager.enqueueUniqueWork("repeatRequestWorker", ExistingWorkPolicy.REPLACE, request)
    }

    /** Кнопка синхронізації прихована, поки RepeatRequestsWorker виконується. */
    private fun observeRepeatWork(workInfos: List<WorkInfo>) {
        // An empty list leaves the button unchanged. Only the last info counts: RUNNING hides the
        // button, and any other state, such as ENQUEUED, SUCCEEDED or FAILED, shows it again.
        if (workInfos.isNotEmpty()) {
            findViewById<View>(R.id.synchronizeBtn).visibility =
                if (workInfos.last().state == WorkInfo.State.RUNNING) View.GONE else View.VISIBLE
        }
    }

    /**
     * Ставить SyncWorker у чергу (потрібна мережа) і стежить за його станом.
     */
    private fun enqueueSync() {
        val workManager = WorkManager.getInstance(applicationContext)
        // Uses its own tag and unique name, separate from the repeat-requests worker, so the two
        // jobs do not replace each other.
        workManager.getWorkInfosByTagLiveData("syncWorker").observe(this) { observeSyncWork(it) }
        val request = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .addTag("syncWorker")
            .build()
        workManager.enqueueUniqueWork("syncWorker", ExistingWorkPolicy.REPLACE, request)
    }

    /** Пункт меню синхронізації прихований, поки SyncWorker виконується. */
    private fun observeSyncWork(workInfos: List<WorkInfo>) {
        if (workInfos.isNotEmpty()) {
            // RUNNING hides the item and every other state shows it; while menuItem is still null
            // the call does nothing.
            menuItem?.isVisible = workInfos.last().state != WorkInfo.State.RUNNING
        }
    }

    /**
     * Запит поточного FCM-токена.
     */
    private fun fetchFirebaseToken() {
        // Called from both checkPermissions and onResume on registered devices, so a fetch can
        // happen on every resume; the listener fires on success and on failure alike.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task -> onTokenTaskComplete(task) }
    }

    /**
     * Якщо токен змінився або позначений як новий, він зберігається в GlobalPreference
     * і відправляється на сервер; при помилці отримання показується Toast.
     */
    private fun onTokenTaskComplete(task: Task<String>) {
        if (task.isSuccessful) {
            // A null result counts as an empty string both here and in storage. Example: stored X
            // and received X with the flag false sends nothing; the same values with the flag true
            // store and send the token again.
            if (GlobalPreference.fbToken != (task.result ?: "") || GlobalPreference.isFbTokenNew) {
                GlobalPreference.fbToken = task.result ?: ""
                Log.d("Token", GlobalPreference.fbToken)
                // The send result arrives through tokenSentData, observed once in onCreate, so the
                // toast and the isFbTokenNew update happen only when that LiveData emits.
                viewModel.sendToken()
            }
            // Logged whether or not a send was started.
            Log.d("Token", GlobalPreference.fbToken)
        } else {
            Toast.makeText(this, getString(R.string.firebase_token_error), Toast.LENGTH_SHORT).show()
        }
    }

    /** Результат відправки токена: прапор isFbTokenNew скидається лише при успіху. */
    private fun onTokenSent(success: Boolean) {
        // On failure the flag is set to true, so the next successful fetch resends through the
        // isFbTokenNew check in onTokenTaskComplete even when the token is unchanged.
        if (success) {
            Toast.makeText(this, getString(R.string.firebase_token_sent), Toast.LENGTH_SHORT).show()
            GlobalPreference.isFbTokenNew = false
        } else {
            Toast.makeText(this, getString(R.string.firebase_token_error), Toast.LENGTH_SHORT).show()
            GlobalPreference.isFbTokenNew = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listeners and observers are attached before checkPermissions, so a token send started
        // from the permission chain already has its result observer in place.
        findViewById<View>(R.id.cardReaderCard).setOnClickListener { onCardReaderClick(it) }
        findViewById<View>(R.id.writeCardCard).setOnClickListener { onWriteClick(it) }
        findViewById<View>(R.id.journalCard).setOnClickListener { onJournalClick(it) }
        findViewById<View>(R.id.transportCard).setOnClickListener { onTransportClick(it) }
        findViewById<View>(R.id.knsCard).setOnClickListener { onKnsClick(it) }
        findViewById<View>(R.id.tasksCard).setOnClickListener { onTasksClick(it) }
        findViewById<View>(R.id.controlKnsCard).setOnClickListener { onKnsControlClick(it) }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener { onRefreshRequested() }
        findViewById<View>(R.id.synchronizeBtn).setOnClickListener { onSyncClick(it) }
        viewModel.getVisibilityData().observe(this) { applyViewState(it) }
        viewModel.getTokenSentData().observe(this) { onTokenSent(it) }
        // Runs on every creation, including recreation; permissions already granted pass their
        // checks without a prompt.
        checkPermissions()
    }

    /**
     * Зупиняє індикатор оновлення і застосовує видимість індикаторів
     * невідправлених даних та кнопки синхронізації.
     */
    private fun applyViewState(state: MainViewModel.UnsendVisibility) {
        // Every emission ends the pull-to-refresh animation, whether the check came from a swipe
        // or from onResume.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        findViewById<View>(R.id.employeeCardNotificationImageView).visibility = state.employeeCardNotificationVisibility
        findViewById<View>(R.id.enterExitCardNotificationImageView).visibility = state.enterExitCardNotificationVisibility
        findViewById<View>(R.id.taskJournalCardNotificationImageView).visibility = state.taskJournalCardNotificationVisibility
        findViewById<View>(R.id.knsCardNotificationImageView).visibility = state.knsCardNotificationVisibility
        findViewById<View>(R.id.objectCardNotificationImageView).visibility = state.objectCardNotificationVisibility
        // synchronizeBtn is also toggled by observeRepeatWork; whichever of the two runs last
        // decides its visibility.
        findViewById<View>(R.id.synchronizeBtn).visibility = state.uploadButtonVisibility
        findViewById<View>(R.id.tasksJournalNotificationImageView).visibility = state.tasksJournalNotificationVisibility
        findViewById<View>(R.id.controlKnsNotificationImageView).visibility = state.knsControlNotificationVisibility
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        // Returning true makes the inflated menu shown.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.sync -> if (DeviceUtils.isNetworkAvailable(this)) {
                // The item is stored before enqueueSync so observeSyncWork can hide it once the
                // worker reports RUNNING.
                menuItem = item
                enqueueSync()
            } else {
                showErrorDialog(getString(R.string.sync), getString(R.string.no_internet))
            }
            R.id.settings -> startActivity(Intent(this, PreferenceActivity::class.java))
        }
        // Returns true for every item, including ids not handled in the when.
        return true
    }

    override fun onResume() {
        super.onResume()
        // In test mode the layout gets a red frame as foreground and the subtitle gains a
        // test-mode suffix after the version text.
        if (GlobalPreference.testMode) {
            findViewById<View>(R.id.relativeLayout).foreground = getDrawable(R.drawable.bg_red_frame)
            findViewById<Toolbar>(R.id.toolbar).subtitle = "${getString(R.string.version_template, "1.9.8")} ${getString(R.string.test_mode)}"
        } else {
            findViewById<Toolbar>(R.id.toolbar).subtitle = getString(R.string.version_template, "1.9.8")
        }
        // Unregistered devices only get a reminder toast; no indicator check, token fetch or sync
        // runs for them.
        if (GlobalPreference.isRegistered) {
            viewModel.checkDataForUploading()
            fetchFirebaseToken()
            startSyncIfNeeded()
        } else {
            Toast.makeText(this, getString(R.string.please_register_device), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Запускає синхронізацію, якщо вона позначена як потрібна в GlobalPreference;
     * прапор скидається після постановки в чергу. Без мережі показується помилка.
     */
    private fun startSyncIfNeeded() {
        // When offline the flag stays set, so the sync is tried again on the next resume.
        if (GlobalPreference.needSynchronization) {
            if (DeviceUtils.isNetworkAvailable(this)) {
                enqueueSync()
                GlobalPreference.needSynchronization = false
            } else {
                showErrorDialog(getString(R.string.sync), getString(R.string.no_internet))
            }
        }
    }
}
