/*
 * Robolectric tests of the main screen's pages, the order list tabs and the order detail screen,
 * with merchant 1001 logged in against the API server's seeded orders. Answers arrive on the main
 * looper, so each test waits on adapter item counts or on toasts, moving the clock 50 ms per
 * round. listOf finds a tab's BillListFragment among OrdersFragment's child fragments by its
 * list-type argument. rows counts the adapter's items, and sendShown pairs each order number with
 * its send button, reading only rows already laid out. The tall screen set in @Config lets more
 * rows be laid out at once. Some tests change the server's orders and then pull to refresh.
 */
package com.quaritix.gphmart.main

import com.quaritix.gphmart.TestSupport
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.request.RequestHelper
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.quaritix.gphmart.R
import com.quaritix.gphmart.main.bill.list.BillListFragment
import com.quaritix.gphmart.main.conversation.ConversationFragment
import com.quaritix.gphmart.main.home.detail.BillDetailActivity
import com.quaritix.gphmart.main.home.send.SendActivity
import com.quaritix.gphmart.main.mine.MineFragment
import com.quaritix.stub.server.MallApiServer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The main screen's pages, the order list (/order/list) and the order detail (/order/detail)
 * against the API stand-in, logged in as merchant 1001 (12 orders, 3 of them in status 2).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class OrdersTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @get:Rule
    val server = TestSupport.Server(loggedIn = true)

    /**
     * Each wait round moves the clock 50 ms, up to 500 rounds.
     */
    private fun waitFor(done: () -> Boolean) = TestSupport.waitFor(50, done)

    /**
     * Lists the texts of shown TextViews, depth-first; a hidden view and everything under it are
     * skipped.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Setup starts the order list requests, and their answers are applied later as the tests wait.
     */
    private fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The list fragment of tab [index] ("全部订单", "待发货") of the orders page. */
    private fun listOf(main: MainActivity, index: Int): BillListFragment {
        // Only calls with a MainActivity and an Int reach this member; the other listOf calls in
        // this class still go to the standard library.
        val orders = main.supportFragmentManager.fragments.first { it is OrdersFragment }
        // Index 0 picks the tab whose list-type argument is the first label, index 1 the second;
        // first throws if no fragment has that label.
        return orders.childFragmentManager.fragments.filterIsInstance<BillListFragment>()
            .first { it.requireArguments().getString("gphmart_列表类型") == arrayOf("全部订单", "待发货")[index] }
    }

    private fun recycler(f: BillListFragment) = f.requireView().findViewById<RecyclerView>(R.id.rv_fragment_bill_list)

    /**
     * Counts adapter items, not laid-out rows: each order adds a header, its goods rows and a
     * controller row.
     */
    private fun rows(f: BillListFragment) = recycler(f).adapter!!.itemCount

    /** Order number -> whether its controller row shows the send button, for the rows on screen. */
    private fun sendShown(f: BillListFragment): Map<String, Boolean> {
        val rv = recycler(f)
        val result = LinkedHashMap<String, Boolean>()
        var orderNo = ""
        for (i in 0 until rv.childCount) {
            val row = rv.getChildAt(i)
            // A header row sets the current order number, and the controller rows after it are
            // recorded under that number. This depends on each header being laid out before its
            // controller.
            row.findViewById<TextView>(R.id.tv_order_title_number)?.let { orderNo = it.text.toString().removePrefix("订单号 ") }
            // The send button is found even when hidden, so the map records false for an order
            // with no send button instead of leaving it out.
            row.findViewById<View>(R.id.tv_order_controller_send)?.let { result[orderNo] = it.visibility == View.VISIBLE }
        }
        return result
    }

    @Test
    fun listFromServerWithTotals() {
        val main = startMain()
        val all = listOf(main, 0)
        waitFor { rows(all) > 0 }
        val shown = texts(all.requireView())
        assertTrue(shown.toString(), "订单号 GP202405281001" in shown)
        assertTrue(shown.toString(), "红富士苹果" in shown && "5斤装" in shown && "x1" in shown && "x2" in shown)
        // The list shows the total with two decimals, 79.50, while the detail screen shows it as
        // 79.5.
        assertTrue(shown.toString(), "共 2 件商品" in shown && "合计：￥79.50" in shown)
        // Page 1: the 10 newest of 12 orders, each a header, its goods and a controller row.
        assertEquals(34, rows(all))
    }

    @Test
    fun loadMoreAppendsAndRefreshReloadsPageOne() {
        val main = startMain()
        val all = listOf(main, 0)
        waitFor { rows(all) > 0 }
        val srl = all.requireView().findViewById<SmartRefreshLayout>(R.id.srl_fragment_bill_list)
        // autoLoadMore returns true only if the layout started a load.
        assertTrue(srl.autoLoadMore())
        // The remaining two orders add 6 rows: 40 - 34 = 6, which is 2 headers, 2 controllers and
        // 2 goods rows.
        waitFor { rows(all) == 40 }
        // The next pull only starts once the load has finished and the layout is idle again.
        waitFor { srl.state == RefreshState.None }
        assertTrue(srl.autoRefresh())
        // A refresh replaces the list with page 1 again instead of appending to it.
        waitFor { rows(all) == 34 }
    }

    @Test
    fun offlineRefreshEndsWithNoNetworkMessage() {
        val main = startMain()
        val all = listOf(main, 0)
        waitFor { rows(all) == 34 }
        val srl = all.requireView().findViewById<SmartRefreshLayout>(R.id.srl_fragment_bill_list)
        // Waits for the first load to settle, so the refresh below is the only one running.
        waitFor { srl.state == RefreshState.None }
        // Turns the network off, which makes the app's network check fail.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertTrue(srl.autoRefresh())
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.str_no_network) }
        waitFor { srl.state == RefreshState.None }
        // The refresh that failed for lack of network left the 34 rows already shown unchanged.
        assertEquals(34, rows(all))
    }

    @Test
    fun sendButtonOnlyOnStatusTwo() {
        val main = startMain()
        val all = listOf(main, 0)
        val pending = listOf(main, 1)
        waitFor { rows(all) > 0 && rows(pending) > 0 }
        val allShown = sendShown(all)
        // Status 2 shows the send button, and the other order in the check, in another status,
        // does not.
        assertEquals(true, allShown["GP202405281001"])
        assertEquals(false, allShown["GP202405261002"])
        // A new order comes in: after a pull to refresh the rows below it are bound from rows other orders had.
        val newest = MallApiServer.seed.orders.first { it.orderNo == "GP202405241003" }.run { MallApiServer.Order(martId,
            "GP202405301013", 2, consignee, tel, address, "2024-05-30 09:00:00", payTime, note, payType, orderType, freight, couponAmount, goods, null) }
        (MallApiServer.seed.orders as MutableList).add(newest)
        all.requireView().findViewById<SmartRefreshLayout>(R.id.srl_fragment_bill_list).autoRefresh()
        // Page 1 is still the 10 newest orders. The new one comes in and the oldest of the
        // previous ten drops out, and their goods counts differ, which gives 33 rows.
        waitFor { rows(all) == 33 }
        // Gives the layout's posted work 500 ms of clock before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The new status-2 order is listed first. The rows after it are now bound from views other
        // orders used, and they still show the send button only for status 2.
        assertEquals(mapOf("GP202405301013" to true, "GP202405281001" to true, "GP202405261002" to false), sendShown(all).toList().take(3).toMap())
        // The "待发货" tab holds only the three status-2 orders.
        assertEquals(listOf("GP202405281001", "GP202405241003"), sendShown(pending).keys.take(2))
        assertTrue(sendShown(pending).values.all { it })
        // Three status-2 orders: 3 headers + 3 controllers + 5 goods rows = 11. This tab was not
        // refreshed, so the new order is not in it yet.
        assertEquals(11, rows(pending))
    }

    @Test
    fun refreshShowsTheServersNewState() {
        val main = startMain()
        val pending = listOf(main, 1)
        waitFor { rows(pending) == 11 }
        assertEquals("GP202405281001", sendShown(pending).keys.first())
        // The order is shipped elsewhere: after a pull to refresh the tab no longer holds it.
        java.net.URL(RequestHelper.baseUrl + "/order/delivery?token=tk-1001-7f3a9c&orderNo=GP202405281001").readText()
        // The server was changed through a direct HTTP call, outside the app, so only this pull to
        // refresh shows the change.
        pending.requireView().findViewById<SmartRefreshLayout>(R.id.srl_fragment_bill_list).autoRefresh()
        // 11 - 7 = 4 rows are gone: the shipped order's header, its controller and its two goods
        // rows.
        waitFor { rows(pending) == 7 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("GP202405241003", "GP202405161007"), sendShown(pending).keys.toList())
        assertFalse("订单号 GP202405281001" in texts(pending.requireView()))
    }

    @Test
    fun detailAndSendButtonsOpenTheirScreens() {
        val main = startMain()
        val all = listOf(main, 0)
        waitFor { rows(all) > 0 }
        val rv = recycler(all)
        // The first row that contains a send view is the controller row of the first order in the
        // list.
        val controller = (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<View>(R.id.tv_order_controller_send) != null }
        controller.findViewById<View>(R.id.tv_order_controller_detail).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity hands out recorded intents in order, so this reads the detail launch
        // and the next call reads the send launch.
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(BillDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("GP202405281001", detail.getStringExtra(BillDetailActivity.KEY_ORDER_NO))
        controller.findViewById<View>(R.id.tv_order_controller_send).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val send = shadowOf(main).nextStartedActivity
        assertEquals(SendActivity::class.java.name, send.component!!.className)
        // The send screen receives the consignee's name, phone and address as string extras.
        assertEquals("张伟", send.getStringExtra("gphmart_SendActivity_发货人姓名"))
        assertEquals("13911110001", send.getStringExtra("gphmart_SendActivity_发货人号码"))
        assertEquals("北京市朝阳区建国路88号3单元501", send.getStringExtra("gphmart_SendActivity_发货人地址"))
    }

    @Test
    fun bottomTabsSwitchPages() {
        val main = startMain()
        val bar = main.findViewById<BottomNavigationBar>(R.id.bnb_main)
        // single() also checks that exactly one of the three pages is visible at a time.
        fun visible(): Fragment = main.supportFragmentManager.fragments
            .single { (it is OrdersFragment || it is ConversationFragment || it is MineFragment) && !it.isHidden }
        assertTrue(visible() is OrdersFragment)
        bar.selectTab(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(visible() is ConversationFragment)
        bar.selectTab(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(visible() is MineFragment)
        // switchView2Main returns to the orders page without tapping a tab.
        main.switchView2Main()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(visible() is OrdersFragment)
    }

    private fun startDetail(orderNo: String): BillDetailActivity = Robolectric.buildActivity(
        BillDetailActivity::class.java,
        Intent(app, BillDetailActivity::class.java).putExtra(BillDetailActivity.KEY_ORDER_NO, orderNo)
    ).setup().get()

    private fun detailRows(a: BillDetailActivity) = a.findViewById<RecyclerView>(R.id.rv_bill_detail).adapter!!.itemCount

    @Test
    fun detailFromServerWithCopyAndSendBar() {
        val detail = startDetail("GP202405281001")
        waitFor { detailRows(detail) > 0 }
        val shown = texts(detail.window.decorView)
        for (text in listOf("待发货", "张伟", "13911110001", "北京市朝阳区建国路88号3单元501", "订单号 GP202405281001",
                "规格：5斤装", "x2", "共 2 件商品", "合计：￥79.5", "请尽快发货", "2024-05-28 09:00:00", "2024-05-28 09:02:30")) {
            assertTrue("$text in $shown", text in shown)
        }
        // The bottom send bar is shown for an order in status 2.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.cl_bill_detail_bottom).visibility)

        detail.findViewById<View>(R.id.btn_copy).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("GP202405281001", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Copying puts the order number on the clipboard and shows a confirmation toast.
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        // Image, address, title, 2 goods, controller, info: a refresh shows them once, not twice.
        assertEquals(7, detailRows(detail))
        // refreshData loads the order again; the posted work is given 500 ms before the rows are
        // counted, so rows added twice would show.
        detail.refreshData()
        waitFor { detailRows(detail) == 7 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(7, detailRows(detail))
    }

    @Test
    fun noSendBarUnlessStatusTwo() {
        val detail = startDetail("GP202405261002")
        waitFor { detailRows(detail) > 0 }
        assertTrue("待收货" in texts(detail.window.decorView))
        // For an order in another status the detail shows that status, and the send bar stays
        // gone.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.cl_bill_detail_bottom).visibility)
    }

    @Test
    fun unknownOrderShowsServerMessage() {
        startDetail("NO-SUCH-ORDER")
        // The server's error message for an unknown order is shown as a toast; if it never
        // appears, waitFor fails with "timed out".
        waitFor { ShadowToast.getTextOfLatestToast() == "订单不存在" }
    }
}
