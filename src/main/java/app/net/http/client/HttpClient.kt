package app.net.http.client

import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams

/**
 * The app's one HTTP client, over loopj android-async-http 1.4.4. Requests run on the library's
 * pool; each handler gets its callbacks on the looper it was created on (the main looper).
 */
object HttpClient {
    private val client = AsyncHttpClient()

    fun get(url: String, params: RequestParams, handler: AsyncHttpResponseHandler) {
        client.get(url, params, handler)
    }

    fun post(url: String, params: RequestParams, handler: AsyncHttpResponseHandler) {
        client.post(url, params, handler)
    }

    fun send(url: String, params: RequestParams, handler: AsyncHttpResponseHandler) = post(url, params, handler)
}
