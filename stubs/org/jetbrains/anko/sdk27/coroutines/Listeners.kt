// Stand-in for Anko's coroutine click listener (org.jetbrains.anko.sdk27.coroutines.onClick); not the real library.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Each click runs handler in a coroutine on the main thread, started at once in the click. */
fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) { handler(v) } }
}
