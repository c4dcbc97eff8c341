/*
 * Receives Firebase Cloud Messaging messages and shows each one as a high-priority system
 * notification that opens HomeNavActivity when tapped. onMessageReceived takes the title and text
 * from the data payload first and uses the notification payload only when the data lacks a title
 * or a message. Messages without a click_action are also added to a JSON list in the default
 * shared preferences, the unread counter is raised, and a local broadcast is sent. onNewToken
 * registers the new token with the server and stores it locally only after the server accepts it.
 */
package firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvevik.tonicapp.R
import com.dorvevik.tonicapp.feature.home.activity.HomeNavActivity
import com.dorvevik.tonicapp.shared.Constant.KEnum
import com.dorvevik.tonicapp.shared.api.TonicAPICall
import com.dorvevik.tonicapp.shared.extension.Coroutines
import com.dorvevik.tonicapp.shared.helper.notification.NotificationHelper
import com.dorvevik.tonicapp.shared.model.Notification
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Besides the lateinit list, all lasting state is kept in the default shared preferences, so saved
 * notifications survive between service instances.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {


    /**
     * This is assigned only in getSetNotifications, so reading it before any save throws
     * UninitializedPropertyAccessException. After a save it holds the stored list plus the newest
     * entry.
     */
    lateinit var notifications: ArrayList<Notification>

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom())

        Log.d(TAG, "Message data payload: " + remoteMessage.getData())


        // A message whose data payload carries the title and message is shown and saved here
        // only; the notification-payload branch below then leaves it alone.
        if (remoteMessage.data["title"] != null &&
          remoteMessage.data["message"] != null) {

            sendNotification(remoteMessage.data["title"].toString(),
              remoteMessage.data["message"].toString())
          // Only messages with no click_action, or an empty one, go into the in-app list. Messages
          // that carry one are shown but not saved.
          if (remoteMessage.data["click_action"].isNullOrEmpty()) {
            saveNotification(remoteMessage.data["title"].toString(),
              remoteMessage.data["message"].toString())
          }
        }

        scheduleJob()

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null &&
          (remoteMessage.data["title"] == null || remoteMessage.data["message"] == null)) {

          // Both title and body are needed before a message is saved. With only a body, it is
          // shown with an empty title and not saved. With no body, nothing is shown.
          if (remoteMessage.notification?.title != null &&
            remoteMessage.notification?.body != null) {
            sendNotification(remoteMessage.notification?.title!!,
              remoteMessage.notification?.body!!)

            if (remoteMessage.data["click_action"].isNullOrEmpty()) {
              saveNotification(remoteMessage.notification?.title!!,
                remoteMessage.notification?.body!!)
            }
          } else {
            remoteMessage.notification?.body?.let { sendNotification("", it) }
          }


            // This branch runs only when the notification payload is non-null, so the !! here
            // cannot throw. A missing body is logged as null.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
        }

    }

    /**
     * Called when a new FCM token is issued; forwards it to the server.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: " + token)
        sendRegistrationToServer(token)
    }

    private fun scheduleJob() {
    }

    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    /**
     * Registers the FCM token with the server and stores it locally once accepted.
     * Skipped when the stored auth token is blank.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String) {
        val pref = PreferenceManager.getDefaultSharedPreferences(this)

        val authToken = pref.getString(getString(R.string.AGGR_TOKEN), "")


        // A missing key gives the "" default, which is blank, so registration stops here until an
        // auth token has been stored. If getString returns null, let is skipped and the call still
        // goes ahead.
        authToken?.let {
            if (it.isBlank() || it.isEmpty()) {
                return
            }
        }
        TonicAPICall(this).apply {

            // registerFcm runs on the IO side and its result is passed to the main-thread block.
            // The token is stored only when that result is non-null and has no "errors" key, so a
            // failed call leaves the FIREBASE preference unchanged.
            Coroutines.ioThenMain(
                {
                    registerFcm(token)
                }, {
                    if (it != null && !it.has("errors")){
                        val editor = pref.edit()
                        editor.putString(getString(R.string.FIREBASE), token)
                        editor.apply()
                    }
                }
            )

        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(title: String, messageBody: String) {
        // NotificationHelper gets the same title and body. The notification built below is a
        // separate one.
        NotificationHelper(this).createNotification(title, messageBody)
        val intent = Intent(this, HomeNavActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_ONE_SHOT means the intent can be sent only once, so tapping
        // opens HomeNavActivity a single time. From Android 12 a PendingIntent must say whether
        // it is mutable.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
        notificationBuilder.setLargeIcon(
            BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        )
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setContentText(messageBody).build()
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
        notificationBuilder.setSound(defaultSoundUri)
        notificationBuilder.setContentIntent(pendingIntent)
        notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH
        notificationBuilder.color = ContextCompat.getColor(this, R.color.colorTonicBlue)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel uses the same id as the builder. Creating it again on every message does
            // not reset settings the user has changed for an existing channel.
            val channel = NotificationChannel(
                channelId,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
            notificationBuilder.setChannelId(channelId)
        }

        // The id is fixed at 1, so each new message replaces the one already showing. Only the
        // latest is visible, while the saved list keeps them all.
        notificationManager.notify(1 /* ID of notification */, notificationBuilder.build())

    }

    /**
     * Does a read-modify-write on two preference keys. For example, a stored list of 3 entries and
     * a count of 3 become 4 entries and a count of 4. The count is raised on its own and not taken
     * from the list size.
     */
    private fun getSetNotifications(notification: Notification){
        val gson = Gson()
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = preferences.edit()
        val currentNotification = preferences.getString(KEnum.SharedPrefKey.NOTIFICATION.key, "")
        val notificationCount = preferences.getInt(KEnum.SharedPrefKey.UNREAD_NOTIFICATION_COUNT.key, 0)
        // The "" default for a missing key starts a fresh empty list.
        notifications = if (currentNotification!!.isEmpty()){
            arrayListOf()
        } else {
            // For a List type, Gson builds an ArrayList, which is why the cast succeeds.
            gson.fromJson(currentNotification, object : TypeToken<List<Notification>>() {}.type) as ArrayList<Notification>
        }
        notifications.add(notification)
        val jsonNotification = gson.toJson(notifications)
        Log.d("MyFirebaseMessaging3", jsonNotification)
        editor.putString(KEnum.SharedPrefKey.NOTIFICATION.key, jsonNotification)
        editor.putInt(KEnum.SharedPrefKey.UNREAD_NOTIFICATION_COUNT.key, notificationCount+1)
        // apply writes to disk asynchronously but updates the in-memory preferences right away.
        // Receivers woken by the broadcast below therefore already read the new list and count.
        editor.apply()
        // In-process receivers registered for the "com.tonic.notification" action get this
        // broadcast after each save.
        val intent = Intent("com.tonic.notification")
        // You can also include some extra data.
        intent.putExtra("message", "This is my message!")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    fun saveNotification(title: String, message: String) {
        val calendar = Calendar.getInstance()
        // The pattern keeps only the day, an English month abbreviation and a four-digit year,
        // with no time of day. Locale.ENGLISH keeps the month name the same on every device
        // locale.
        val format = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
        val notification = Notification()
        notification.time = format.format(calendar.time)
        notification.title = title
        notification.message = message
        getSetNotifications(notification)
    }

    companion object {
        /**
         * Starts the service explicitly with startService.
         */
        fun start(context: Context) {
            context.startService(Intent(context, MyFirebaseMessagingService::class.java))
        }

        private const val TAG = "MyFirebaseMsgService"
    }


}
