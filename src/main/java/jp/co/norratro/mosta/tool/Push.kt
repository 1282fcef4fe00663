/*
 * Turns Firebase data messages into grouped system notifications and registers the device for
 * pushes. onMessageReceived starts a coroutine in which onMessageReceivedGetMessage reads the
 * payload and loads two images. The callback passes a builder through content and option, posts
 * the result, and then has isCreateGroup post a group summary. The companion's setup clears this
 * app's notifications, creates the push channel on Android O and later when it is missing, and
 * hands the Firebase token to PostPushTokenReqeust. On O and later a notification for
 * Param.PUSH_CHANNEL_ID only shows once that channel exists, so setup must run before any push
 * arrives.
 */
package jp.co.norratro.mosta.tool

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.post.PostPushTokenReqeust
import jp.co.norratro.mosta.tool.Coil.Companion.toBitmap
import jp.co.norratro.mosta.view.MostaActivity
import jp.co.norratro.mosta.view.custom.navigation.NavigationMainBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Push : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        println("onMessageReceived1☆")
        // Firebase calls onMessageReceived off the main thread, so this moves the work onto it. A
        // coroutine is needed because onMessageReceivedGetMessage is a suspending function that
        // loads the images.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            val icon = R.drawable.ic_push
            onMessageReceivedGetMessage(message, this@Push) { id, name, title, thumbnail, back ->
                println("onMessageReceived2☆$id、$name、$title、$thumbnail、$back")
                val notification =
                    option(content(NotificationCompat.Builder(applicationContext, Param.PUSH_CHANNEL_ID), icon, name, title, thumbnail, back), this@Push).build()
                val notificationManager: NotificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                // A missing id is posted as 0, so each push without an id replaces the previous
                // one. A push that repeats an id also replaces the earlier push with that id.
                notificationManager.notify(id ?: 0, notification)
                // Runs after notify, so the push just posted already counts as active when
                // isCreateGroup checks.
                isCreateGroup(notificationManager, this@Push, icon, id)
                NavigationMainBar.isShowBadge(true)
            }
        }
    }

    // Reads the push payload and loads both images before handing everything to the callback
    private suspend fun onMessageReceivedGetMessage(message: RemoteMessage, push: Push, callback: (Int?, String?, String?, Bitmap?, Bitmap?) -> Unit) {
        // A missing id gives null, while a non-numeric one makes toInt throw NumberFormatException
        // before anything is posted.
        val id = message.data["id"]?.toInt()
        val name = message.data["shop_name"]
        val title = message.data["subject"]
        // A missing key leaves the image null, so the notification then has no large icon or big
        // picture.
        val thumbnail = message.data["thumbnail"]?.toBitmap(push.applicationContext)
        val back = message.data["main_image"]?.toBitmap(push.applicationContext)
        callback(id, name, title, thumbnail, back)
    }

    private fun transition(push: Push): PendingIntent {
        val intent = Intent(push.applicationContext, MostaActivity::class.java)
        val taskStackBuilder = TaskStackBuilder.create(push.applicationContext).apply {
            addNextIntentWithParentStack(intent)
        }
        return taskStackBuilder.run {
            // Android 12 (API S) requires every PendingIntent to state its mutability. With
            // request code 0 and FLAG_UPDATE_CURRENT, every push reuses and updates the one
            // pending intent.
            val mutableFlag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            getPendingIntent(0, mutableFlag)
        }
    }

    private fun content(notification: NotificationCompat.Builder, icon: Int, name: String?, title: String?, thumbnail: Bitmap?, back: Bitmap?): NotificationCompat.Builder {
        return notification.apply {
            setSmallIcon(icon)
            setContentTitle(name)
            setContentText(title)
            setLargeIcon(thumbnail)
            // When expanded, the notification shows back as the big picture, with name as its
            // title and title as the summary text.
            setStyle(NotificationCompat.BigPictureStyle().bigPicture(back).setBigContentTitle(name).setSummaryText(title))
            extend(NotificationCompat.WearableExtender().setBackground(back))
        }
    }

    private fun option(notification: NotificationCompat.Builder, push: Push): NotificationCompat.Builder {
        return notification.apply {
            setContentIntent(transition(push))
            setAutoCancel(true)
            // Must equal the key used for the summary in isCreateGroup, or the pushes are not
            // bundled under that summary.
            setGroup("ashikarada")
            setWhen(System.currentTimeMillis())
            // Defaults and priority only take effect below Android O. From O on, the channel
            // created in setupIsCreateChannel decides sound, vibration, lights and importance.
            setDefaults(NotificationCompat.DEFAULT_LIGHTS or NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
            setPriority(NotificationCompat.PRIORITY_MAX)
        }
    }

    // Posts a summary notification that bundles the active pushes into one group
    private fun isCreateGroup(notificationManager: NotificationManager, push: Push, icon: Int, id: Int?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The summary has an id of its own, so it never replaces a push posted under id 0.
            val summaryId: Int = -1
            val hasActiveNotifications = notificationManager.activeNotifications.isNotEmpty()
            if (hasActiveNotifications) {
                val group = NotificationCompat.Builder(push.applicationContext, Param.PUSH_CHANNEL_ID).apply {
                    setSmallIcon(icon)
                    setContentIntent(transition(push))
                    setGroup("ashikarada")
                    setGroupSummary(true)
                    // Only the individual pushes sound or vibrate; the summary stays silent when
                    // it is posted or updated.
                    setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                }.build()
                notificationManager.notify(summaryId, group)
            }
        }
    }

    companion object {

        fun setup(context: Context) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Removes every notification this app has posted before registering again.
            notificationManager.cancelAll()
            setupIsCreateChannel(notificationManager, context)
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@addOnCompleteListener
                }
                val token = task.result
                println("トークン☆")
                PostPushTokenReqeust(token, context)
            }
        }

        private fun setupIsCreateChannel(notificationManager: NotificationManager, context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created only the first time; later calls find it and leave its
                // settings as they are.
                val isCreateChannelFlag = (notificationManager.getNotificationChannel(Param.PUSH_CHANNEL_ID) == null)
                if (isCreateChannelFlag) {
                    val id = Param.PUSH_CHANNEL_ID
                    val name = Param.PUSH_CHANNEL_NAME
                    val importance = NotificationManager.IMPORTANCE_DEFAULT
                    val channel = NotificationChannel(id, name, importance).apply {
                        canShowBadge()
                        enableVibration(true)
                        enableLights(true)
                        lightColor = context.getColor(R.color.app_main)
                        setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null)
                        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    }
                    context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
                }
            }
        }
    }
}
