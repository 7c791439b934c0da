// Stand-in for Firebase Cloud Messaging, a push service that these machines lack: it keeps a token
// and the topics subscribed, and completes each call with a real Task. No message is ever pushed.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val token = UUID.randomUUID().toString()
    val topics = mutableSetOf<String>()

    fun getToken(): Task<String> = Tasks.forResult(token)

    fun subscribeToTopic(topic: String): Task<Void> {
        topics.add(topic)
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance() = instance
    }
}
