// Stand-in for the Anko library (not served here): only the members the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.io.Serializable
import kotlin.concurrent.thread

/**
 * This stub holds ref strongly. Anko keeps a WeakReference and skips uiThread once it is
 * collected.
 */
class AnkoAsyncContext<T>(val ref: T)

/** Runs the task off the main thread. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit) {
    thread { AnkoAsyncContext(this).task() }
}

/** Runs f on the main thread. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    Handler(Looper.getMainLooper()).post { f(ref) }
}

/** Starts activity T with each pair put as an extra. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Serializable>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) intent.putExtra(key, value)
    startActivity(intent)
}
