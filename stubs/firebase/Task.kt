// Stand-in for com.google.android.gms.tasks.Task and OnCompleteListener (Google Play services
// tasks), holding only the members the app calls: addOnCompleteListener, isSuccessful, result.
// A Task here is finished when it is made (its work runs at once); listeners run on the main
// thread, as they do with the real library.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

class Task<TResult> private constructor(
        private val value: TResult?,
        val exception: Exception?
) {
    val isSuccessful: Boolean
        get() = exception == null

    /** Throws, as the real getResult does, when the task failed. */
    val result: TResult
        get() = value ?: throw IllegalStateException("task failed", exception)

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }

    companion object {
        /** Runs the work at once; the task fails with whatever exception the work throws. */
        internal fun <TResult> complete(work: () -> TResult): Task<TResult> =
                try {
                    Task(work(), null)
                } catch (e: Exception) {
                    Task(null, e)
                }
    }
}
