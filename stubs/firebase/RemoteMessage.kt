// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): only the
// data payload, which is all tool/Push.kt reads.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
