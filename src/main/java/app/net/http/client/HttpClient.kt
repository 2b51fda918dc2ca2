package app.net.http.client

import android.os.Looper
import android.os.MessageQueue
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestHandle
import com.loopj.android.http.RequestParams

/**
 * The app's one HTTP client, over loopj android-async-http 1.4.4. Requests run on the library's
 * pool; each handler gets its callbacks on the looper it was created on (the main looper).
 */
object HttpClient {
    private val client = AsyncHttpClient()

    fun get(url: String, params: RequestParams, handler: AsyncHttpResponseHandler) {
        keep(handler, client.get(url, params, handler))
    }

    fun post(url: String, params: RequestParams, handler: AsyncHttpResponseHandler) {
        keep(handler, client.post(url, params, handler))
    }

    fun send(url: String, params: RequestParams, handler: AsyncHttpResponseHandler) = post(url, params, handler)

    /**
     * loopj 1.4.4 holds a handler only weakly once its request is done, so a garbage collection
     * before the looper runs the callbacks loses them. The calling looper keeps it until the
     * request is done and the looper has gone idle once since.
     */
    private fun keep(handler: AsyncHttpResponseHandler, request: RequestHandle) {
        if (Looper.myLooper() == null) return
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
            val kept = handler
            var finished = false

            override fun queueIdle(): Boolean {
                val release = finished
                finished = request.isFinished
                return !release
            }
        })
    }
}
