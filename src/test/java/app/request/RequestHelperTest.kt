/*
 * Robolectric tests of the request layer. One loads a real order list through a BillListFragment
 * and the server rule. One drives OrderListResponseHandler's success and failure paths directly
 * against a recording host, with the connectivity shadow deciding which failure text appears. One
 * reads the SQLite file behind the JSON cache to see which endpoints RequestHelper.saveJsonAsync
 * keeps.
 */
package app.request

import com.quaritix.gphmart.TestSupport
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.quaritix.gphmart.R
import com.quaritix.gphmart.main.bill.list.BillListFragment
import com.quaritix.gphmart.main.bill.list.OrderListResponseHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** Requests through HttpClient to the API stand-in, a response handler's branches, and the JSON cache. */
@RunWith(RobolectricTestRunner::class)
class RequestHelperTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @get:Rule
    val server = TestSupport.Server(loggedIn = true)

    private fun waitFor(done: () -> Boolean) = TestSupport.waitFor(50, done)

    @Test
    fun orderListFromServerIsHandedToItsScreen() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = BillListFragment.newInstance("待发货") as BillListFragment
        // Starting the fragment sends /order/list through HttpClient; the handler sets orderList.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitFor { fragment.orderList != null }
        val data = fragment.orderList!!.data!!
        assertEquals(0, fragment.orderList!!.code)
        // The stand-in applied the status filter "2" the screen sent: 3 of merchant 1001's 12 orders.
        assertEquals(3, data.total)
        assertEquals(listOf("GP202405281001", "GP202405241003", "GP202405161007"), data.list!!.map { it.orderNo })
        assertEquals("红富士苹果", data.list!![0].orderGoodModelList!![0].goodName)
    }

    /** A host as the app wires one, recording what the handler reports. */
    private class Host(private val context: Context?) : RequestCallback {
        /**
         * Each callback appends one line in call order, so a test can compare the whole sequence.
         */
        val calls = ArrayList<String>()
        override fun getHostContext() = context
        override fun onRequestFailed(url: String, body: String?, code: Int) { calls.add("failed $url $body $code") }
        override fun onRequestError(url: String, body: String?, code: Int) { calls.add("error $url $body $code") }
        override fun onRequestFinished() { calls.add("finished") }
    }

    @Test
    fun orderListHandlerBranches() {
        val fragment = BillListFragment()
        // The handler runs synchronously here, and the returned list is the host's own, so a
        // reused host accumulates lines.
        fun report(host: Host, run: (OrderListResponseHandler) -> Unit): List<String> {
            run(OrderListResponseHandler(host, "/order/list", app, false, fragment))
            return host.calls
        }
        // The connectivity shadow decides what the handler's network check sees.
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val noNetwork = app.getString(R.string.str_no_network)

        // A failed request: the message tells an absent network from a silent server.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        // With the active network disconnected, the no-network text is reported with code -1.
        assertEquals(listOf("failed /order/list $noNetwork -1"), report(Host(app)) { it.onFailure(Exception(), null) })
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertEquals(listOf("failed /order/list ${app.getString(R.string.str_server_no_response)} -1"),
            report(Host(app)) { it.onFailure(Exception(), null) })

        // Bodies: empty, one that parses to nothing, and the server's codes.
        assertEquals(listOf("failed /order/list ${app.getString(R.string.str_data_null)} -1"),
            report(Host(app)) { it.onSuccess(200, "") })
        // A body that parses to nothing gives the data-error text with the raw body appended.
        assertEquals(listOf("failed /order/list ${app.getString(R.string.str_data_error)}null -1"),
            report(Host(app)) { it.onSuccess(200, "null") })
        // Of these bodies, only code 401 reports the server's message and code and then calls
        // onRequestFinished.
        assertEquals(listOf("failed /order/list 登录已失效 401", "finished"),
            report(Host(app)) { it.onSuccess(200, """{"code":401,"msg":"登录已失效"}""") })
        // Code 500 takes the error callback, not the failure one, with -1 in place of the server's
        // code.
        assertEquals(listOf("error /order/list 服务器错误 -1"),
            report(Host(app)) { it.onSuccess(200, """{"code":500,"msg":"服务器错误"}""") })
        // Any other nonzero code is a failure carrying the server's own code and message.
        assertEquals(listOf("failed /order/list 订单不存在 1"),
            report(Host(app)) { it.onSuccess(200, """{"code":1,"msg":"订单不存在"}""") })

        // A detached host gets nothing at all, not even the list.
        val detached = Host(null)
        // Every body, and the failure below, runs against a host whose context is null.
        for (body in listOf("", "null", """{"code":401,"msg":"x"}""", """{"code":500,"msg":"x"}""",
                """{"code":1,"msg":"x"}""", """{"code":0,"msg":"ok","data":{"total":0,"list":[]}}""")) {
            report(detached) { it.onSuccess(200, body) }
        }
        report(detached) { it.onFailure(Exception(), null) }
        assertEquals(emptyList<String>(), detached.calls)
        // Even the code 0 body never reached the fragment.
        assertNull(fragment.orderList)
    }

    private fun cached(): List<Pair<String, String>> {
        // Reads LitePal's database file directly and read-only, without going through the library.
        val file = app.getDatabasePath("litepal.db")
        if (!file.exists()) return emptyList()
        val db = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY)
        try {
            // Checks for the table first, since querying a table that was never created would
            // throw.
            if (db.rawQuery("SELECT 1 FROM sqlite_master WHERE name = 'jsoncachetable'", null).use { it.count } == 0) return emptyList()
            // Rows come back in insert order as (api, json) pairs.
            return db.rawQuery("SELECT api, json FROM jsoncachetable ORDER BY id", null).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList()
            }
        } finally {
            db.close()
        }
    }

    @Test
    fun saveJsonAsyncStoresChannelListOnly() {
        val channels = """{"code":0,"data":[{"id":1,"name":"水果"}]}"""
        RequestHelper.saveJsonAsync(this, "/order/list", """{"code":0}""")
        RequestHelper.saveJsonAsync(this, "/channel/list", channels)
        // The first row alone could appear before the /order/list save has finished, so the extra
        // 200 ms gives that save time to write before the exact list is checked.
        waitFor { cached().isNotEmpty() }
        Thread.sleep(200)
        // Both saves ran off the main thread; only the cached endpoint left a row.
        assertEquals(listOf("/channel/list" to channels), cached())
    }
}
