/*
 * Displays one order's details as a vertical stack of sections and lets the user pull down to
 * reload them. The order number comes from the launching intent. refreshData clears every section
 * and requests the detail. onLoadSuccess then builds up to six section adapters from the stored
 * order, in a fixed order, and sets up the bottom send bar. The companion's accessors give other
 * classes access to the private order, the shared image option and the clipboard copy. Sections
 * reuse views through one pool whose size limit is set separately for each adapter's view type.
 */
package com.quaritix.gphmart.main.home.detail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.http.client.HttpClient
import app.request.RequestHelper
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.quaritix.gphmart.BaseActivity
import com.quaritix.gphmart.R
import com.quaritix.gphmart.c.BackStackMarker
import com.quaritix.gphmart.glide.BillView
import com.quaritix.gphmart.login.LoginManager
import com.quaritix.gphmart.main.home.send.SendActivity
import com.quaritix.gphmart.model.OrderModel
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.StatusBarUtils
import com.quaritix.reslib.utils.ToastHelper
import com.quaritix.reslib.utils.WaitingDialogManager
import com.quaritix.reslib.utils.WindowUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.loopj.android.http.RequestParams
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class BillDetailActivity : BaseActivity(), BackStackMarker {

    /**
     * Holds the sections in the order they were added. It is null until initViews creates it, so
     * add and clear calls made before then do nothing.
     */
    private var delegateAdapter: DelegateAdapter? = null
    /**
     * The order last stored through setOrder; bindOrderData adds nothing while it or its data is
     * null.
     */
    private var order: OrderModel? = null
    /**
     * The order number sent with every detail request; it is empty when the intent carries no
     * KEY_ORDER_NO extra.
     */
    private var orderNo = ""
    /**
     * Read and written only through the companion accessors, and stays null until the first goods
     * row is bound.
     */
    private var imageOptions: BillView? = null

    /**
     * Each add method wraps the same order data in one section adapter with its own layout and a
     * distinct view type from 32 to 37, which initViews uses to cap the recycled views per type.
     */
    private fun addAddressAdapter(orderSeq: OrderModel.Data) {
        val addressAdapter =
            AddressAdapter(
                this,
                orderSeq,
                this,
                LinearLayoutHelper(),
                R.layout.item_order_detail_address,
                1,
                33
            )
        delegateAdapter?.addAdapter(addressAdapter)
    }

    /**
     * Skipped entirely when the goods array is null; otherwise there is one row per good, e.g. 3
     * goods give count 3 and rows at positions 0 to 2.
     */
    private fun addGoodsAdapter(orderSeq: OrderModel.Data) {
        val goods = orderSeq.orderDetailGoodModelList
        if (goods != null) {
            val goodsAdapter =
                GoodsAdapter(
                    this,
                    goods,
                    this,
                    LinearLayoutHelper(),
                    R.layout.item_order_good,
                    goods.size,
                    35
                )
            delegateAdapter?.addAdapter(goodsAdapter)
        }
    }

    private fun addImageAdapter(orderSeq: OrderModel.Data) {
        val imageAdapter =
            BillStatusDelegate(
                this,
                orderSeq,
                this,
                LinearLayoutHelper(),
                R.layout.item_order_detail_img,
                1,
                32
            )
        delegateAdapter?.addAdapter(imageAdapter)
    }

    private fun addInfoAdapter(orderSeq: OrderModel.Data) {
        val infoAdapter =
            BillInfoDelegate(
                this,
                orderSeq,
                this,
                LinearLayoutHelper(),
                R.layout.item_order_detail_info,
                1,
                37
            )
        delegateAdapter?.addAdapter(infoAdapter)
    }

    private fun addTitleAdapter(orderSeq: OrderModel.Data) {
        val titleAdapter =
            OrderTitleDelegate(
                this,
                orderSeq,
                this,
                LinearLayoutHelper(),
                R.layout.item_order_title,
                1,
                34
            )
        delegateAdapter?.addAdapter(titleAdapter)
    }

    private fun addControllerAdapter(orderSeq: OrderModel.Data) {
        val controllerAdapter =
            OrderControllerDelegate(
                this,
                orderSeq,
                this,
                LinearLayoutHelper(),
                R.layout.item_order_controller,
                1,
                36
            )
        delegateAdapter?.addAdapter(controllerAdapter)
    }

    /**
     * Wires up the toolbar, the list and pull-to-refresh, then starts the first load; it looks up
     * views in the content view, so it must run after setContentView.
     */
    private fun initViews() {
        findViewById<ImageView>(R.id.iv_tool_bar_back)?.onClick {
            finish()
        }
        findViewById<View>(R.id.v_tool_bar_line)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_tool_bar_title)?.text = "订单详情"
        orderNo = intent.getStringExtra(KEY_ORDER_NO) ?: ""
        val virtualLayoutManager = VirtualLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_bill_detail).layoutManager = virtualLayoutManager
        // One recycled view per section type, except the goods rows (type 35)
        val viewPool = RecyclerView.RecycledViewPool()
        findViewById<RecyclerView>(R.id.rv_bill_detail).setRecycledViewPool(viewPool)
        viewPool.setMaxRecycledViews(32, 1)
        viewPool.setMaxRecycledViews(33, 1)
        viewPool.setMaxRecycledViews(34, 1)
        viewPool.setMaxRecycledViews(35, 10)
        viewPool.setMaxRecycledViews(36, 1)
        viewPool.setMaxRecycledViews(37, 1)
        // The DelegateAdapter is built on the same VirtualLayoutManager that was set on the list.
        delegateAdapter = DelegateAdapter(virtualLayoutManager)
        findViewById<RecyclerView>(R.id.rv_bill_detail).adapter = delegateAdapter
        // The listener receives this activity; refreshData is public, so it can be called from
        // outside the class.
        findViewById<SmartRefreshLayout>(R.id.srl_bill_detail)
            .setOnRefreshListener(BillRefreshListener(this))
        // Loads the order as soon as the screen is created, without waiting for a pull.
        refreshData()
    }

    private fun loadOrderDetail() {
        requestOrderDetail(orderNo)
    }

    /**
     * Adapters are appended, so the list shows image, address, title, goods, controller and info
     * from top to bottom; calling this twice without a clear in between would add every section
     * again.
     */
    private fun bindOrderData() {
        order?.data?.let {
            addImageAdapter(it)
            addAddressAdapter(it)
            addTitleAdapter(it)
            addGoodsAdapter(it)
            addControllerAdapter(it)
            addInfoAdapter(it)
            bindBottomBar(it)
        }
    }

    private fun bindBottomBar(bean: OrderModel.Data) {
        // The send bar is shown only when orderStatus equals the string "2"; any other value hides
        // the bar and returns.
        if (bean.orderStatus != "2") {
            findViewById<ViewGroup>(R.id.cl_bill_detail_bottom).visibility = View.GONE
            return
        }
        findViewById<ViewGroup>(R.id.cl_bill_detail_bottom).visibility = View.VISIBLE
        // Binding again replaces the click listener rather than adding a second one, because
        // onClick sets the view's single listener.
        findViewById<TextView>(R.id.tv_bill_detail_send).onClick{
            // The network is checked at click time, so a connection lost after loading shows a
            // toast instead of opening SendActivity.
            if (!NetworkUtils.LoginChecker.isNetworkAvailable(this@BillDetailActivity)) {
                ToastHelper.showNoNetworkToast(this@BillDetailActivity)
                return@onClick
            }
            // The order number and the consignee's name, phone and address go to SendActivity
            // under the private keys declared in the companion.
            startActivity<SendActivity>(KEY_SEND_ORDER_NO to bean.orderNo,
                KEY_SEND_PERSON_NAME to bean.consignee,
                KEY_SEND_PERSON_PHONE to bean.tel,
                KEY_SEND_PERSON_ADDRESS to bean.address)
        }
    }

    fun refreshData() {
        // Without a network the current sections stay in place and only the error path runs, which
        // also ends a running refresh as failed.
        if (!NetworkUtils.LoginChecker.isNetworkAvailable(this)) {
            showError(getString(R.string.str_no_network))
            return
        }
        // Sections are cleared before the request, so the later onLoadSuccess rebuilds them from
        // scratch instead of adding duplicates.
        delegateAdapter?.clear()
        loadOrderDetail()
    }

    private fun copyToClipboard(content: String?) {
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText(null, content)
        clipboardManager.setPrimaryClip(clipData)
        // Reads the clip back; throws if the clipboard reports a clip that cannot be read
        if (clipboardManager.hasPrimaryClip()) {
            val addedText =
                clipboardManager.primaryClip!!.getItemAt(0).text
        }
        showRationaleMessage("复制成功")
    }

    private fun requestOrderDetail(orderNo: String) {
        // The login token and the order number are the only parameters of the GET request.
        val requestParams = listOf<Pair<String, String>>("token" to LoginManager.getToken(this@BillDetailActivity), "orderNo" to orderNo)

        // Without a host context the method returns before the dialog is shown or anything is
        // sent.
        val context = getHostContext() ?: return
        WaitingDialogManager.showWaitingDialog(context)
        val params = RequestParams().apply { for (requestParam in requestParams) put(requestParam.first, requestParam.second) }
        HttpClient.get(RequestHelper.baseUrl + "/order/detail", params, OrderDetailResponseHandler(this, "/order/detail", context, true, this))
    }

    /**
     * Uses the raw response body as the error text; a null or empty body shows no message but
     * still ends the refresh.
     */
    override fun onRequestFailed(url: String, response: String?, statusCode: Int) {
        showError(response)
    }

    /**
     * Marks the refresh as successful, then builds the sections from whatever order was stored
     * last, so setOrder must be called before this.
     */
    fun onLoadSuccess() {
        findViewById<SmartRefreshLayout>(R.id.srl_bill_detail).finishRefresh(true)
        bindOrderData()
    }

    /**
     * The refresh layout is finished as failed on every call, whether or not a message is shown.
     */
    fun showError(msg: String?) {
        msg?.let {
            if (it.isNotEmpty()) {
                showRationaleMessage(msg)
            }
        }
        findViewById<SmartRefreshLayout>(R.id.srl_bill_detail).finishRefresh(false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initViews looks up its views; the status bar and translucency
        // settings are also applied before the first load starts.
        setContentView(R.layout.activity_bill_detail)
        StatusBarUtils.applyStatusBar(this)
        WindowUtils.applyTranslucent(window)
        initViews()
    }

    companion object {

        /**
         * Callers put the order number under this key when starting the activity, and initViews
         * reads it back.
         */
        const val KEY_ORDER_NO = "gphmart_BillDetailActivity_KEY_ORDER_NO"

        /**
         * Keys for the extras that the send bar's click handler passes to SendActivity.
         */
        private const val KEY_SEND_ORDER_NO = "gphmart_SendActivity_发货订单号"
        private const val KEY_SEND_PERSON_NAME = "gphmart_SendActivity_发货人姓名"
        private const val KEY_SEND_PERSON_PHONE = "gphmart_SendActivity_发货人号码"
        private const val KEY_SEND_PERSON_ADDRESS = "gphmart_SendActivity_发货人地址"

        /**
         * Exposes the private clipboard copy, which stores the text as a plain-text clip and then
         * shows a success message.
         */
        fun copyText(activity: BillDetailActivity, text: String?) {
            activity.copyToClipboard(text)
        }

        /**
         * These accessors let other classes reach the private imageOptions and order fields.
         */
        fun getImageOptions(activity: BillDetailActivity) = activity.imageOptions

        fun setImageOptions(activity: BillDetailActivity, billView: BillView) {
            activity.imageOptions = billView
        }

        /**
         * Only stores the order; nothing is displayed until onLoadSuccess calls bindOrderData.
         */
        fun setOrder(activity: BillDetailActivity, orderModel: OrderModel) {
            activity.order = orderModel
        }
    }


}
