/*
 * Resends cached requests as a foreground WorkManager job. doWork first promotes the worker with
 * an ongoing, indeterminate "data sending" notification whose action cancels this work. It then
 * calls syncCached on the swat state, bind and enter/exit collaborators in turn. Those three
 * lateinit collaborators are supplied from outside the constructor, and the notification uses the
 * same channel id as SyncWorker.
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
import app.bind.BindManager
import app.bind.EnterExitHelper
import app.bind.SwatStateSync
import ua.lorlatec.mox.R

class RepeatRequestsWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    /**
     * No property is set by the constructor; each must be assigned before doWork, or access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var swatStateManager: SwatStateSync;
    lateinit var bindManager: BindManager;
    lateinit var enterExitHelper: EnterExitHelper;

    private val appContext: Context = context
    /**
     * The platform NotificationManager, used only to register the channel.
     */
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun buildForegroundInfo(): ForegroundInfo {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel()

        // WorkManager's cancel intent targets this worker's own id, so the notification's Cancel
        // action stops this run.
        val intent: PendingIntent = WorkManager.getInstance(appContext).createCancelPendingIntent(id)

        // A progress of 0 out of 100 with the indeterminate flag shows a moving bar with no
        // percentage, and setOngoing keeps the user from swiping it away while the work runs.
        val builder =
            NotificationCompat.Builder(appContext, appContext.getString(R.string.notification_channel_id_sync))
                .setColor(ContextCompat.getColor(appContext, R.color.primary))
                .setContentTitle(appContext.getString(R.string.data_sending))
                .setProgress(100, 0, true)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setShowWhen(true)
                .addAction(android.R.drawable.ic_delete, appContext.getString(R.string.cancel), intent)
                .setOngoing(true)

        // The notification id is the current time truncated to Int, so each run gets a new id
        // rather than updating an earlier one.
        return ForegroundInfo(System.currentTimeMillis().toInt(), builder.build())
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                appContext.getString(R.string.notification_channel_id_sync),
                appContext.getString(R.string.notification_channel_id_sync),
                NotificationManager.IMPORTANCE_HIGH
            )

            // The id, name and description all come from the same string resource.
            channel.description = appContext.getString(R.string.notification_channel_id_sync)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            channel.canBypassDnd()

            notificationManager.createNotificationChannel(channel)
        }
    }

    override suspend fun doWork(): Result {

        // Show a cancellable progress notification while cached requests are resent
        setForeground(buildForegroundInfo())

        // Swat state is resent before binds, then the entry/exit photos; an exception thrown from
        // any call ends the work instead of reaching success.
        swatStateManager.syncCached();
        bindManager.syncCached();
        enterExitHelper.syncCached();

        // Success is returned whenever the calls return, whatever they resent.
        return Result.success();
    }
}
