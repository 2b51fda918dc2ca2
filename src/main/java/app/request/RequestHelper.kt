package app.request

import com.quaritix.reslib.data.model.JsonCacheTable
import com.quaritix.reslib.utils.WaitingDialogManager
import org.jetbrains.anko.doAsync

var baseUrl: String = "https://admin.mall.example/mall-api"

/**
 * Only these four endpoints are cached and any other api string is ignored. The save runs off the
 * main thread, and failures are only printed.
 */
fun <T> T.saveJsonAsync(api: String, json: String) {
    doAsync {
        try {
            when (api) {
                "/channel/list" -> JsonCacheTable(json, api).save()
                "/adverts/info" -> JsonCacheTable(json, api).save()
                "/admart/getPopularShops" -> JsonCacheTable(json, api).save()
                "/good/recommend" -> JsonCacheTable(json, api).save()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun RequestCallback.notifyRequestFailed(
    url: String,
    body: String?,
    dismissWaiting: Boolean = false,
    code: Int = -1
) {
    // A host with no context gets nothing: the dialog is left alone and onRequestFailed is not
    // called.
    if (getHostContext() == null) return
    if (dismissWaiting) {
        if (WaitingDialogManager.isWaitingDialogShowing()) {
            WaitingDialogManager.dismissWaitingDialog()
        }
    }
    onRequestFailed(url, body, code)
}
