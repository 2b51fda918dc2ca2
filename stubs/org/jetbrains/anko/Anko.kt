// Stand-in for Anko (org.jetbrains.anko: startActivity, doAsync, runOnUiThread), not served by Maven Central; not the real library.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.jetbrains.anko.internals.AnkoInternals
import java.util.concurrent.Executors

private val asyncExecutor = Executors.newCachedThreadPool()

/** Starts T with the pairs as intent extras, through this context's startActivity. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

/** Runs task on a background thread. */
fun <T> T.doAsync(task: () -> Unit) = asyncExecutor.execute(task)

/** Runs f on the main thread: at once when already there, else posted to the main looper. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}
