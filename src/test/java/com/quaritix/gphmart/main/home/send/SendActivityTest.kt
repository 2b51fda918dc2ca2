/*
 * Drives SendActivity under Robolectric against the server rule for one order, covering express
 * delivery, self delivery and refused input. start() opens the activity with the order number and
 * sender details as extras, and tap and type fill the form. sendAndConfirm then confirms the
 * dialog and waits for the success toast and the finish. serverStatus reads the same order's
 * detail over HTTP: status 2 before and 3 after shows the ship request reached the server, and the
 * refused test checks that it stays 2.
 */
package com.quaritix.gphmart.main.home.send

import com.quaritix.gphmart.TestSupport
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.request.RequestHelper
import com.quaritix.gphmart.R
import com.quaritix.reslib.widget.ConfirmDialog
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration

/** Shipping a status-2 order of merchant 1001 from SendActivity against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class SendActivityTest {

    /**
     * Sent as the intent extra and used again in the detail query, so serverStatus reads back the
     * same order the activity ships.
     */
    private val orderNo = "GP202405281001"

    @get:Rule
    val server = TestSupport.Server(loggedIn = true)

    /**
     * Advances the paused main looper clock by 50 ms and runs the tasks due by then, so posted UI
     * work settles before assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun waitFor(done: () -> Boolean) = TestSupport.waitFor(50, done)

    private fun start(): SendActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, SendActivity::class.java).putExtra(SendActivity.orderNoKey, orderNo)
            .putExtra(SendActivity.senderNameKey, "张伟").putExtra(SendActivity.senderPhoneKey, "13911110001")
            .putExtra(SendActivity.senderAddressKey, "北京市朝阳区建国路88号3单元501")
        return Robolectric.buildActivity(SendActivity::class.java, intent).setup().get()
    }

    /**
     * Idles after each click so that any dialog or toast the click posts exists before the next
     * lookup.
     */
    private fun SendActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Only sets text, without idling; the activity reads the fields when send is tapped.
     */
    private fun SendActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Reads the status with a blocking URL read and takes the first "status":digits match; the !!
     * fails the test if the body has no such field.
     */
    private fun serverStatus(): Int = Regex("\"status\":(\\d+)")
        .find(URL(RequestHelper.baseUrl + "/order/detail?token=tk-1001-7f3a9c&orderNo=$orderNo").readText())!!
        .groupValues[1].toInt()

    /** Taps send, checks the confirm dialog, confirms, and waits for the server's answer and the way back. */
    private fun sendAndConfirm(a: SendActivity) {
        a.tap(R.id.tv_send_send)
        // The cast throws if the latest dialog is of another type, which also fails the test when
        // validation refused the send.
        val confirm = ShadowDialog.getLatestDialog() as ConfirmDialog
        assertTrue(confirm.isShowing)
        assertEquals("是否确认发货？", confirm.findViewById<TextView>(R.id.tv_dialog_hint_content).text.toString())
        confirm.findViewById<View>(R.id.tv_dialog_hint_setting).performClick()
        // Both must hold: the success toast and the activity finishing, so the way back is checked
        // too.
        waitFor { ShadowToast.getTextOfLatestToast() == "发货成功" && a.isFinishing }
        assertEquals(3, serverStatus())
    }

    @Test
    fun expressDeliveryEndToEnd() {
        val a = start()
        assertEquals("张伟", a.findViewById<TextView>(R.id.tv_send_name).text.toString())
        assertEquals("13911110001", a.findViewById<TextView>(R.id.tv_send_phone).text.toString())
        assertEquals("北京市朝阳区建国路88号3单元501", a.findViewById<TextView>(R.id.tv_send_address).text.toString())

        a.tap(R.id.tv_send_logistics_name)
        waitFor { a.logisticsDialog?.isShowing == true }
        val rv = a.logisticsDialog!!.findViewById<RecyclerView>(R.id.rv_bill_close)!!
        // childCount counts only attached rows, so all six companies must be laid out, in this
        // order.
        val names = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_logistics_name).text.toString() }
        assertEquals(listOf("顺丰速运", "中通快递", "圆通速递", "韵达快递", "中国邮政EMS", "京东物流"), names)
        // Row index 1 is 中通快递; picking it must fill the company field and close the dialog.
        rv.getChildAt(1).performClick()
        idle()
        assertEquals("中通快递", a.findViewById<TextView>(R.id.tv_send_logistics_name).text.toString())
        assertFalse(a.logisticsDialog!!.isShowing)

        a.type(R.id.et_send_bill_no, "ZT1234567890")
        sendAndConfirm(a)
    }

    @Test
    fun selfDelivery() {
        val a = start()
        a.tap(R.id.rb_send_type2)
        assertEquals(View.GONE, a.findViewById<View>(R.id.cl_send_input1).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.cl_send_input2).visibility)
        a.type(R.id.et_send_logistics_name, "李师傅")
        a.type(R.id.et_send_car_no, "京A12345")
        a.type(R.id.et_send_logistics_phone, "13700000000")
        sendAndConfirm(a)
    }

    @Test
    fun missingInputsAreRefusedAndNothingIsSent() {
        val a = start()
        // Each refused tap only toasts; the message names the first field still empty, so filling
        // one field moves to the next.
        fun refused(message: String) {
            a.tap(R.id.tv_send_send)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        refused("请输入物流单号")
        a.type(R.id.et_send_bill_no, "ZT1234567890")
        refused("请输入物流公司")

        // Self delivery checks its own fields in the order name, car number, phone.
        a.tap(R.id.rb_send_type2)
        refused("请输入物流名称")
        a.type(R.id.et_send_logistics_name, "李师傅")
        refused("请输入车牌号码")
        a.type(R.id.et_send_car_no, "京A12345")
        refused("请输入联系电话")

        // No confirm dialog was ever shown, the page stays open, and the server still has status
        // 2.
        assertTrue(ShadowDialog.getShownDialogs().none { it is ConfirmDialog })
        assertFalse(a.isFinishing)
        assertEquals(2, serverStatus())
    }
}
