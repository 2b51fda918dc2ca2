/*
 * Shared request helpers: a base URL that a system property can pin, background caching of four
 * API responses, and failure reporting that is skipped for hosts without a Context.
 */
package app.request

import com.quaritix.reslib.data.model.JsonCacheTable
import com.quaritix.reslib.utils.WaitingDialogManager
import org.jetbrains.anko.doAsync

object RequestHelper {
// The system property gphmart.baseUrl, when set, wins over the initial value and every assignment.
var baseUrl: String = System.getProperty("gphmart.baseUrl") ?: "https://admin.mall.example/mall-api"
    set(value) { field = System.getProperty("gphmart.baseUrl") ?: value }

/**
 * Runs inside doAsync on a background thread; an api not in the list is dropped without notice,
 * and save errors are only printed.
 */
fun <T> saveJsonAsync(owner: T, api: String, json: String) {
    owner.doAsync {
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

fun notifyRequestFailed(
    callback: RequestCallback,
    url: String,
    body: String?,
    dismissWaiting: Boolean = false,
    code: Int = -1
): Unit = with(callback) {
    // With a null host Context, the waiting dialog is not dismissed and onRequestFailed is not
    // called.
    if (getHostContext() == null) return
    if (dismissWaiting) {
        if (WaitingDialogManager.isWaitingDialogShowing()) {
            WaitingDialogManager.dismissWaitingDialog()
        }
    }
    onRequestFailed(url, body, code)
}
}
