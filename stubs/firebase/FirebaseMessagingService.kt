// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging).
// A plain Service: each Intent started at it is turned into a RemoteMessage (its string extras
// become the data map) and handed to onMessageReceived, which tool/Push.kt overrides.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        if (extras != null) {
            val data = mutableMapOf<String, String>()
            for (key in extras.keySet()) {
                extras.getString(key)?.let { data[key] = it }
            }
            onMessageReceived(RemoteMessage(data))
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
