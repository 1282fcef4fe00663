// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging).
// The real library obtains the registration token from Google's servers, which cannot be reached
// here. This one hands out this installation's own token: a random UUID (SecureRandom-backed)
// generated once per process and kept for the life of the process.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {

    /** The registration token, as a finished Task (like getToken() of the real library). */
    val token: Task<String>
        get() = Task.complete { TOKEN }

    companion object {
        private val INSTANCE = FirebaseMessaging()

        private val TOKEN: String by lazy { UUID.randomUUID().toString() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = INSTANCE
    }
}
