/*
 * Runs one full synchronization as a foreground WorkManager job. doWork shows an ongoing,
 * indeterminate "sync" notification with an action that cancels this work. It then calls makeSync
 * on the injected SyncManager and reports success once that call returns; an exception from
 * makeSync ends the work without that success. It posts on the same channel id as
 * RepeatRequestsWorker and builds its notification the same way.
 */
package ua.lorlatec.mox.core.workers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.bind.SyncManager
import ua.lorlatec.mox.R

class SyncWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    private val appContext: Context = context
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * The constructor does not set this; it must be assigned before doWork runs, or the makeSync
     * call throws UninitializedPropertyAccessException.
     */
    lateinit var syncManager: SyncManager

    private fun buildForegroundInfo(): ForegroundInfo {
        // The channel is registered before the notification is built so that, on API 26 and later,
        // the channel id exists when the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel()

        val intent: PendingIntent = WorkManager.getInstance(appContext).createCancelPendingIntent(id)

        val builder =
            NotificationCompat.Builder(appContext, appContext.getString(R.string.notification_channel_id_sync))
                .setColor(ContextCompat.getColor(appContext, R.color.primary))
                .setContentTitle(appContext.getString(R.string.sync))
                .setProgress(100, 0, true)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setShowWhen(true)
                .addAction(
                    android.R.drawable.ic_delete,
                    appContext.getString(R.string.cancel),
                    intent
                )
                .setOngoing(true)

        // The time-derived id keeps each run's notification separate from those of earlier runs.
        return ForegroundInfo(System.currentTimeMillis().toInt(), builder.build())
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                appContext.getString(R.string.notification_channel_id_sync),
                appContext.getString(R.string.notification_channel_id_sync),
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = appContext.getString(R.string.notification_channel_id_sync)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            channel.canBypassDnd()
            notificationManager.createNotificationChannel(channel)
        }
    }

    override suspend fun doWork(): Result {

        // Show a cancellable progress notification while syncing
        setForeground(buildForegroundInfo())

        syncManager.makeSync();

        // Success depends only on makeSync returning without an exception, not on what it did.
        return Result.success();
    }
}
