/*
 * Shows a settings screen for data synchronization: when each data set was last synced, how many
 * changes wait for upload, and buttons to start a sync or a manual upload. Each button queues a
 * named, network-bound WorkManager job and observes its state. Each state update and each
 * shared-preference change while the fragment is resumed redraws the screen through
 * refreshLastSyncSummaries. syncManager must be set through createFragment before onResume reads
 * it. On test devices a switch also toggles test mode and restarts the process.
 */
package app.sync.settings

import android.os.Bundle
import android.content.SharedPreferences

import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.jakewharton.processphoenix.ProcessPhoenix

import dialogs.ConfirmDialog
import dialogs.MessageDialog

import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

import app.bind.SyncManager

import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.preference.GlobalPreference
import ua.lorlatec.mox.core.workers.RepeatRequestsWorker
import ua.lorlatec.mox.core.workers.SyncWorker

import app.util.isFragmentNetworkAvailable

class SyncSettingsFragment : PreferenceFragmentCompat() {
    /**
     * Assigned even on devices where it is removed from the screen, because
     * refreshLastSyncSummaries still sets its isEnabled.
     */
    private lateinit var testSwitchPref: SwitchPreferenceCompat

    private lateinit var syncPref: Preference
    private lateinit var uploadPref: Preference
    /**
     * True only while the last observed upload job state is RUNNING; refreshLastSyncSummaries
     * combines it with the pending count.
     */
    private var uploadRunning = false

    private lateinit var syncManager: SyncManager

    /**
     * Label prefix read once; each summary is this text followed by formatSyncTime's result.
     */
    private lateinit var lastSyncText: String

    companion object Factory {
        /**
         * syncManager is assigned only here, so a fragment built through the no-argument
         * constructor throws when onResume reads it.
         */
        fun createFragment(syncManager: SyncManager): SyncSettingsFragment {
            val fragment = SyncSettingsFragment()
            fragment.syncManager = syncManager
            return fragment
        }
    }

    /**
     * Built once so the same object is registered in onResume and unregistered in onPause;
     * SharedPreferences keeps listeners only weakly, so this field also keeps it alive.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener(this::onPreferencesChanged)

    override fun onPause() {
        super.onPause()

        preferenceScreen
            .sharedPreferences
            ?.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onResume() {
        super.onResume()

        preferenceScreen
            .sharedPreferences
            ?.registerOnSharedPreferenceChangeListener(preferenceListener)

        // Recounted on every resume so the upload item and test switch use a fresh count on their
        // next redraw.
        GlobalPreference.nonSync = syncManager.countPendingChanges()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must come before addPreferencesFromResource so the inflated items and the listener use
        // this file.
        preferenceManager.sharedPreferencesName = getString(R.string.preference_file_name)

        addPreferencesFromResource(R.xml.sync_preference)

        lastSyncText = getString(R.string.last_sync_time)

        // The !! makes a missing key in sync_preference throw at creation.
        testSwitchPref = findPreference<SwitchPreferenceCompat>(getString(R.string.test_mode_key))!!

        // A click listener runs after the switch has toggled, so isChecked already holds the new
        // value.
        testSwitchPref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            onTestModeChanged(testSwitchPref, it)
        }

        val isTestDevice = GlobalPreference.isTestDevice

        if (!isTestDevice) {
            val testModeCategory =
                findPreference<PreferenceCategory>(getString(R.string.test_mode_category_key))!!

            // Removed only from the screen; testSwitchPref still refers to it.
            preferenceScreen.removePreference(testSwitchPref)
            preferenceScreen.removePreference(testModeCategory)
        }

        // Runs after testSwitchPref is found, because the refresh sets its isEnabled.
        refreshLastSyncSummaries()

        syncPref = findPreference(getString(R.string.make_sync_key))!!

        syncPref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            onMakeSyncClicked(it)
        }

        uploadPref = findPreference(getString(R.string.manual_upload_key))!!

        uploadPref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            onUploadPreferenceClick(it)
        }
    }

    private fun onUploadPreferenceClick(preference: Preference): Boolean {
        return onUploadClicked()
    }

    private fun onMakeSyncClicked(preference: Preference): Boolean {
        startSyncIfOnline()

        return true
    }

    /**
     * The dialog below cannot be cancelled and offers only OK, so the new flags take effect
     * through a process restart.
     */
    private fun onTestModeChanged(switchPref: SwitchPreferenceCompat, preference: Preference): Boolean {
        val cur = switchPref.isChecked
        GlobalPreference.testMode = cur
        GlobalPreference.needSynchronization = true

        showRestartDialog()

        return true
    }

    private fun onPreferencesChanged(preferences: SharedPreferences, key: String?) {
        refreshLastSyncSummaries()
    }

    /**
     * Every lookup except the upload item uses !!, so each listed key must exist in
     * sync_preference.
     */
    private fun refreshLastSyncSummaries() {
        (findPreference<CheckBoxPreference>(
            getString(R.string.sync_employee_key)
        ))!!.summary =
            lastSyncText + formatSyncTime(GlobalPreference.lastEmployeeSync)

        (findPreference<CheckBoxPreference>(
            getString(R.string.sync_objects_key)
        ))!!.summary =
            lastSyncText + formatSyncTime(GlobalPreference.lastObjectsSync)

        (findPreference<CheckBoxPreference>(
            getString(R.string.sync_objects_state_key)
        ))!!.summary =
            lastSyncText + formatSyncTime(GlobalPreference.lastObjectsStateSync)

        (findPreference<CheckBoxPreference>(
            getString(R.string.sync_organizations_key)
        ))!!.summary =
            lastSyncText + formatSyncTime(GlobalPreference.lastOrganisationsSync)

        (findPreference<CheckBoxPreference>(
            getString(R.string.sync_transports_key)
        ))!!.summary =
            lastSyncText + formatSyncTime(GlobalPreference.lastTransportsSync)

        (findPreference<CheckBoxPreference>(
            getString(R.string.sync_drivers_key)
        ))!!.summary =
            lastSyncText + formatSyncTime(GlobalPreference.lastDriversSync)

        (findPreference<CheckBoxPreference>(
            getString(R.string.sync_blocked_cards_key)
        ))!!.summary =
            lastSyncText + formatSyncTime(GlobalPreference.lastInvalidCardsSync)

        (findPreference<CheckBoxPreference>(
            getString(R.string.sync_swat_tran_state_key)
        ))!!.summary =
            lastSyncText + formatSyncTime(GlobalPreference.lastTranStateSync)

        val nonSync = GlobalPreference.nonSync
        val uploadPreference =
            findPreference<Preference>(getString(R.string.manual_upload_key))

        if (null != uploadPreference) {
            // Manual upload is offered only while at least one pending change is counted and no
            // upload is running.
            uploadPreference.isEnabled = nonSync > 0 && !uploadRunning

            uploadPreference.summary =
                getString(R.string.ready_for_upload_template, nonSync)
        }

        // Test mode can be toggled only with nothing pending. For example, nonSync 3 with no
        // upload running enables upload and disables this switch; nonSync 0 disables upload and
        // enables the switch.
        testSwitchPref.isEnabled = (nonSync == 0L)

        (findPreference<CheckBoxPreference>(
            getString(R.string.sync_ware_houses_key)
        ))!!.summary =
            lastSyncText + formatSyncTime(GlobalPreference.lastWareHouseSync)

        (findPreference<CheckBoxPreference>(
            getString(R.string.sync_kns_questions)
        ))!!.summary =
            lastSyncText + formatSyncTime(GlobalPreference.lastKnsQuestionsSync)
    }

    /**
     * Zero marks a data set that has never synced.
     */
    private fun formatSyncTime(time: Long): String {
        return if (time == 0L) {
            getString(R.string.not_synced)
        } else {
            // Stored times are epoch milliseconds shown in UTC, not local time. For example,
            // 86400000 shows as "02.01.70, 00:00".
            LocalDateTime.ofEpochSecond(time / 1000, 0, ZoneOffset.UTC)
                .format(DateTimeFormatter.ofPattern("dd.MM.yy, HH:mm"))
        }
    }

    /**
     * Online state is checked only at click time; the CONNECTED constraint below also holds the
     * job until a network exists.
     */
    private fun startSyncIfOnline() {
        if (isFragmentNetworkAvailable()) {
            enqueueSyncWorker()
        } else {
            MessageDialog(activity)
                .setTitle(getString(R.string.sync))
                .setMessage(getString(R.string.no_internet))
                .setCancelable(true)
                .show()
        }
    }

    private fun onUploadClicked(): Boolean {
        if (isFragmentNetworkAvailable()) {
            enqueueRepeatWorker()
        } else {
            MessageDialog(activity)
                .setTitle(getString(R.string.sync))
                .setMessage(getString(R.string.no_internet))
                .setCancelable(true)
                .show()
        }

        return true
    }

    private fun showRestartDialog() {
        ConfirmDialog(activity)
            .setTitle(getString(R.string.sync))
            .setMessage(getString(R.string.app_would_be_restarted))
            .setPositiveText(getString(R.string.ok))
            .setOnPositiveClick {
                restartApp()
            }
            .setCancelable(false)
            .show()
    }

    private fun restartApp() {
        // Restarts the whole process so the new test mode is read from a fresh start.
        ProcessPhoenix.triggerRebirth(context)
    }

    private fun enqueueSyncWorker() {
        // Throws if the fragment is not attached to an activity.
        val activity = this.activity!!
        val workManager = WorkManager.getInstance(activity.applicationContext)

        // Observed with the view lifecycle, so updates stop when the view is destroyed.
        workManager.getWorkInfosForUniqueWorkLiveData("syncWorker")
            .observe(viewLifecycleOwner, this::onSyncWorkInfo)

        val syncRequest =
            OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(
                    Constraints
                        .Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .addTag("syncWorker")
                .build()

        // REPLACE cancels any unfinished job under this name, so repeated taps leave one sync
        // queued.
        workManager.enqueueUniqueWork(
            "syncWorker",
            ExistingWorkPolicy.REPLACE,
            syncRequest
        )
    }

    private fun onSyncWorkInfo(data: List<WorkInfo>) {
        if (data.isNotEmpty()) {
            // Only the first entry is read; the sync item is disabled while that job is RUNNING
            // and enabled in any other state.
            syncPref.isEnabled = data.first().state != WorkInfo.State.RUNNING
            refreshLastSyncSummaries()
        }
    }

    private fun enqueueRepeatWorker() {
        // Throws if the fragment is not attached to an activity.
        val activity = this.activity!!
        val workManager = WorkManager.getInstance(activity.applicationContext)
        // Observed with the view lifecycle, so updates stop when the view is destroyed.
        workManager.getWorkInfosForUniqueWorkLiveData("repeatRequestWorker")
            .observe(viewLifecycleOwner, this::onRepeatWorkInfo)

        val repeatRequest =
            OneTimeWorkRequestBuilder<RepeatRequestsWorker>()
                .setConstraints(
                    Constraints
                        .Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .addTag("repeatRequestWorker")
                .build()

        // REPLACE cancels any unfinished upload under this name, so repeated taps leave one upload
        // queued.
        workManager
            .enqueueUniqueWork(
                "repeatRequestWorker",
                ExistingWorkPolicy.REPLACE,
                repeatRequest
            )
    }

    private fun onRepeatWorkInfo(data: List<WorkInfo>) {
        if (data.isNotEmpty()) {
            // Upload stays disabled while RUNNING, whatever the refresh below counts.
            uploadRunning = data.first().state == WorkInfo.State.RUNNING
            // Redraws the summaries so the upload item's enabled state follows uploadRunning.
            refreshLastSyncSummaries()
        }
    }
}
