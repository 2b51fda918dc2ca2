/*
 * Lets a seller enter shipping details for one order and submit them. The sender details and order
 * number come from intent extras. A RadioGroup listener switches deliveryMode between company
 * delivery (0) and self delivery (1), and the company picker is filled by a GET whose handler
 * writes the pick back into these fields. Tapping send validates the fields for the current mode,
 * asks for confirmation, then POSTs every field to /order/delivery.
 */
package com.quaritix.gphmart.main.home.send

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import app.net.http.client.HttpClient
import app.request.RequestHelper
import app.request.hostContext
import com.quaritix.gphmart.BaseActivity
import com.quaritix.gphmart.R
import com.quaritix.gphmart.f.LogisticsDialog
import com.quaritix.gphmart.login.LoginManager
import com.quaritix.reslib.utils.StatusBarUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.quaritix.reslib.utils.WindowUtils
import com.quaritix.reslib.widget.ConfirmDialog
import com.loopj.android.http.RequestParams
import org.jetbrains.anko.sdk27.coroutines.onClick

class SendActivity : BaseActivity() {

    /**
     * Changed by SendTypeCheckListener; 0 checks the bill number and the picked company, and any
     * other value checks the self-delivery inputs.
     */
    internal var deliveryMode = 0 // 发货方式 0-物流公司配送 1-自行配送
    private var orderNo: String = ""
    /**
     * Set only by LogisticsPickListener; empty means no company has been picked yet.
     */
    internal var expressNumber: String = "" // 物流公司编码
    private var expressCompanyNo: String = "" // 物流单号
    /**
     * Filled by the picker in mode 0, but overwritten from the text field on submit in mode 1.
     */
    internal var expressCompanyName: String = ""
    private var plateNumber: String = "" // 物流车牌号码
    private var deliveryPersonTel: String = "" // 物流联系人电话
    private var senderName: String = "" // 发件人姓名
    private var senderPhone: String = "" // 发件电话
    private var senderAddress: String = "" // 发件地址

    /**
     * Written by ExpressCompaniesResponseHandler and dismissed by LogisticsPickListener.
     */
    internal var logisticsDialog: LogisticsDialog? = null

    private fun initViews() {
        // Missing extras become empty strings, so the order number sent with the delivery may be
        // empty.
        orderNo = intent.getStringExtra(orderNoKey) ?: ""
        senderName = intent.getStringExtra(senderNameKey) ?: ""
        senderPhone = intent.getStringExtra(senderPhoneKey) ?: ""
        senderAddress = intent.getStringExtra(senderAddressKey) ?: ""

        findViewById<ImageView>(R.id.iv_tool_bar_back)?.onClick {
            finish()
        }
        // 显示导航栏底部分割线
        findViewById<View>(R.id.v_tool_bar_line)?.visibility = View.VISIBLE
        // 导航栏标题
        findViewById<TextView>(R.id.tv_tool_bar_title)?.text = "立即发货"
        findViewById<TextView>(R.id.tv_send_name).text = senderName
        findViewById<TextView>(R.id.tv_send_phone).text = senderPhone
        findViewById<TextView>(R.id.tv_send_address).text = senderAddress
        // 监听配送方式选择
        findViewById<RadioGroup>(R.id.rg_send_type).setOnCheckedChangeListener(
            SendTypeCheckListener(this)
        )
        findViewById<TextView>(R.id.tv_send_send).onClick {
            validateAndConfirm()
        }
        findViewById<TextView>(R.id.tv_send_logistics_name).onClick {
            // Each tap sends a new request and builds a new picker.
            loadExpressCompanies()
        }
    }

    /**
     * 校验输入内容，并弹出发货确认框
     */
    private fun validateAndConfirm() {
        // 物流配送
        if (deliveryMode == 0) {
            // The bill number is read from the field only on submit in mode 0, so it stays empty
            // until the first such attempt.
            expressCompanyNo = findViewById<EditText>(R.id.et_send_bill_no).text.toString()
            if (expressCompanyNo.isEmpty()) {
                showRationaleMessage("请输入物流单号")
                return
            }
            if (expressNumber.isEmpty()) {
                showRationaleMessage("请输入物流公司")
                return
            }
        } else {
            // 自行配送
            expressCompanyName =
                findViewById<EditText>(R.id.et_send_logistics_name).text.toString()
            plateNumber = findViewById<EditText>(R.id.et_send_car_no).text.toString()
            deliveryPersonTel =
                findViewById<EditText>(R.id.et_send_logistics_phone).text.toString()
            // 校验物流名称
            if (expressCompanyName.isEmpty()) {
                showRationaleMessage("请输入物流名称")
                return
            }
            // 校验物流车牌
            if (plateNumber.isEmpty()) {
                showRationaleMessage("请输入车牌号码")
                return
            }
            // 校验物流联系人电话
            if (deliveryPersonTel.isEmpty()) {
                showRationaleMessage("请输入联系电话")
                return
            }
        }
        // 弹出发货对话框
        val builder = ConfirmDialog.DialogBuilder(this)
        builder.setTitle("提示")
        builder.setContent("是否确认发货？")
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)
        builder.setCancelButton("取消")
        // The delivery is posted only from this button, and the dialog is set not to close on
        // cancel or on an outside touch.
        builder.setSettingButton("立即发货") { postDelivery() }
        builder.show()
    }

    /**
     * 请求物流公司数据表
     */
    private fun fetchExpressCompanies() {
        val call = "/expressCompany/all"
        val context = hostContext //获取context，context是null说明界面已经销毁，要提前结束回调。
            ?: return
        //显示转圈对话框
        WaitingDialogManager.showWaitingDialog(context)
        val params = RequestParams()
        val expressCompaniesHandler =
            ExpressCompaniesResponseHandler(this, call, context, true, this)
        HttpClient.get(RequestHelper.baseUrl + call, params, expressCompaniesHandler)
    }

    private fun postDelivery() {
        val call = "/order/delivery"
        val context = hostContext //获取context，如果context是null说明界面已经销毁，要提前结束回调。
            ?: return
        WaitingDialogManager.showWaitingDialog(context)
        val params = RequestParams()
        // All fields are sent in both modes, with expressType empty for company delivery and
        // "myself" otherwise. Fields of the other mode keep whatever they last held, so a company
        // picked before switching to self delivery is still sent as expressNumber.
        val paramsMap: Array<Pair<String, String>> = arrayOf(
            Pair("token", LoginManager.getToken(this)),
            Pair("expressType", if (deliveryMode == 0) "" else "myself"),
            Pair("orderNo", orderNo),
            Pair("expressNumber", expressNumber),
            Pair("expressCompanyNo", expressCompanyNo),
            Pair("expressCompanyName", expressCompanyName),
            Pair("deliveryPersonTel", deliveryPersonTel),
            Pair("plateNumber", plateNumber)
        )

        for (paramMap in paramsMap) {
            val key = paramMap.first
            val value = paramMap.second
            params.put(key, value)
        }
        val sendHandler = SendResponseHandler(this, call, context, true, this)
        HttpClient.post(RequestHelper.baseUrl + call, params, sendHandler)
    }

    /**
     * 请求物流公司列表
     */
    private fun loadExpressCompanies() {
        fetchExpressCompanies()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send)
        // 设置状态栏全透明
        StatusBarUtils.setStatusBarTransparent(this)
        // 设置页面全屏显示
        WindowUtils.setWindow(window)
        initViews()
    }

    override fun onRequestFailed(requestPath: String, msg: String?, code: Int) {
        // Shows the message it is given, even when msg is null; no retry is made.
        showRationaleMessage(msg)
    }

    /**
     * Intent extra keys that a launching screen must use for the values read in initViews.
     */
    companion object {
        const val senderNameKey = "gphmart_SendActivity_发货人姓名"
        const val senderPhoneKey = "gphmart_SendActivity_发货人号码"
        const val senderAddressKey = "gphmart_SendActivity_发货人地址"
        const val orderNoKey = "gphmart_SendActivity_发货订单号"
    }
}
