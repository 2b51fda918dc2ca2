/*
 * Callbacks through which a request reports failure, error and completion to a host whose Context
 * may be null.
 */
package app.request

import android.content.Context

interface RequestCallback {
    fun getHostContext(): Context?
    fun onRequestFailed(url: String, body: String?, code: Int) {}

    // 默认转交给 onRequestFailed
    fun onRequestError(url: String, body: String?, code: Int) {
        onRequestFailed(url, body, code)
    }

    fun onRequestFinished() {}
}

val RequestCallback.hostContext: Context? get() = getHostContext()
