/*
 * Application entry point that runs startup initialization, configures the default Realm database,
 * stores a device id and schedules two periodic background jobs. WorkManager reads its
 * configuration from this class, so workers are built by the injected factory.
 */
package ua.lorlatec.mox

import android.util.Log

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import io.realm.Realm
import io.realm.RealmConfiguration

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import ua.lorlatec.mox.core.workers.RepeatRequestsWorker
import ua.lorlatec.mox.core.workers.SyncWorker

import app.di.BaseApplication

import setup.ApplicationSetup

import startup.StartupInitializer

import app.util.DeviceUtils

class MoxApplication : BaseApplication(), Configuration.Provider {
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    override fun onCreate() {
        super.onCreate()
        StartupInitializer.instance.init(this)
        initializeDb()
        storeDeviceId()
        // Workers are scheduled last, after the database configuration and device id are in place.
        initializeWorkers()
    }

    private fun initializeWorkers() {
        // Both requests share this constraint, so neither job runs while the device has no
        // connected network.
        val constrains = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val repeatWorkRequest = PeriodicWorkRequest.Builder(RepeatRequestsWorker::class.java, 10, TimeUnit.MINUTES)
            .setConstraints(constrains).addTag("repeatRequestWorker").build()
        val sendRequest = PeriodicWorkRequest.Builder(SyncWorker::class.java, 1, TimeUnit.DAYS)
            .setConstraints(constrains).addTag("syncWorker").build()
        // With KEEP, an existing unique work item with the same name is left as is. Repeated
        // launches therefore neither reset the schedule nor add duplicate jobs.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("repeatRequestWorker", ExistingPeriodicWorkPolicy.KEEP, repeatWorkRequest)
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("syncWorker", ExistingPeriodicWorkPolicy.KEEP, sendRequest)
    }

    private fun initializeDb() {
        ApplicationSetup.init(this)
        Realm.init(this)
        // With schema version 0 and deleteRealmIfMigrationNeeded, a changed schema wipes the local
        // file instead of migrating it. The file is also compacted when it is opened, and
        // UI-thread reads and writes are allowed.
        val config = RealmConfiguration.Builder()
                .name("mox.realm")
                .schemaVersion(0L)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .allowQueriesOnUiThread(true)
                .compactOnLaunch()
                .build()
        // Later calls that use the default Realm configuration get these settings.
        Realm.setDefaultConfiguration(config)
    }

    private fun storeDeviceId() {
        DeviceUtils.storeDeviceId(this)
    }

    /**
     * Workers are built by the injected Hilt factory.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder()
            .setWorkerFactory(workerFactory)
        .setMinimumLoggingLevel(Log.INFO)
        .build()
}
