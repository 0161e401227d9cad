/*
 * Turns each incoming data push into a stored Notification and a visible system notification.
 * onMessageReceived makes sure the high-importance channel exists and parses the data map into a
 * Notification with its TaskPoint list. It then hands storage to an IO coroutine, which either
 * marks the stID deleted or merges the record. Meanwhile it builds the visible notification and
 * posts it on the main dispatcher. onNewToken only records the refreshed token in
 * GlobalPreference.
 */
package ua.lorlatec.mox.core.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.notification.Notification
import app.notification.TaskPoint
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.preference.GlobalPreference
import ua.lorlatec.mox.ui.tasks.TasksJournalActivity

class FirebaseMessageService : FirebaseMessagingService() {

    private val gson = GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create()
    /**
     * Next notification id. It starts at 1 and grows by one for each message this instance
     * handles, so messages shown one after another get ids 1, 2, 3 and do not replace each other.
     */
    var receivedCount = 1
        private set

    private fun createNotificationChannel() {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                getString(R.string.notification_channel_id_firebase),
                getString(R.string.notification_channel_id_firebase),
                NotificationManager.IMPORTANCE_HIGH
            )

            channel.description = getString(R.string.notification_channel_id_firebase)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            channel.canBypassDnd()

            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Called on every message so that, on API 26 and later, the channel exists before the
        // builder below posts to its id.
        createNotificationChannel()

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationManager = NotificationManagerCompat.from(baseContext)

        val builder = NotificationCompat.Builder(this, getString(R.string.notification_channel_id_firebase))

        val data = remoteMessage.data
        val notification = Notification()

        // typePush and st_ID are required: a missing key throws NullPointerException and a
        // non-numeric value throws NumberFormatException, before anything is stored or shown.
        notification.pushType = data["typePush"]!!.toInt()
        notification.stID = data["st_ID"]!!.toInt()
        // A missing body or title becomes the text "null" here, while the builder below reads the
        // raw map and gets null instead.
        notification.body = data["body"].toString()
        notification.title = data["title"].toString()
        // Only a value equal to "true", ignoring case, sets the flag; a missing key or a value
        // such as "1" gives false.
        notification.isDeleted = data["IsDeleted"].toBoolean()

        // The anonymous TypeToken keeps the generic List<TaskPoint> type at runtime, so Gson
        // builds TaskPoint elements rather than maps.
        val turnsType = object : TypeToken<List<TaskPoint>>() {}.type

        // Without body_data Gson returns null and this assignment throws.
        val bodyData: List<TaskPoint> = gson.fromJson(data["body_data"], turnsType)

        notification.bodyData.addAll(bodyData)

        // Store the pushed notification locally, or drop it when the push marks it deleted
        CoroutineScope(Dispatchers.IO).launch {
            if (notification.isDeleted){
                Notification.markDeleted(notification.stID);
            }
            else {
                Notification.mergeNotification(notification)
            }
        }

        builder
            .setColor(ContextCompat.getColor(applicationContext, R.color.primary))
            .setContentTitle(remoteMessage.data["title"])
            .setContentText(remoteMessage.data["body"])
            .setSound(defaultSoundUri)
            .setWhen(System.currentTimeMillis())
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setAutoCancel(true)

        // Only push type 1 gets a tap action; other types are shown without a content intent.
        if (notification.pushType == 1){
            val journalTurnIntent = Intent(applicationContext, TasksJournalActivity::class.java)
            journalTurnIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

            // The request code comes from the current time, so each message gets its own
            // PendingIntent instead of reusing an earlier one; FLAG_IMMUTABLE stops other apps
            // that send it from filling in the intent.
            builder.setContentIntent(
                PendingIntent.getActivity(
                    applicationContext,
                    System.currentTimeMillis().toInt(),
                    journalTurnIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
        }


        // The id is taken here, so a later message's increment cannot change it.
        val id = receivedCount++
        CoroutineScope(Dispatchers.Main).launch {
            notificationManager.notify(id, builder.build())
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Keeps the latest token in preferences, flagged new so MainActivity sends it to the server.
        GlobalPreference.fbToken = token
        GlobalPreference.isFbTokenNew = true
    }
}
