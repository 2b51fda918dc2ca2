/*
 * Shows a paged list of orders inside a SmartRefreshLayout, built from vlayout delegate adapters.
 * Pull-to-refresh, onStart and becoming visible all go through refreshData, which clears the rows,
 * resets page to 1 and requests /order/list; load-more increments page and requests the next page.
 * finishLoading closes the refresh or load-more indicator according to page, then appends rows for
 * each order in orderList. Failures reach handleLoadError, which uses the same page test to close
 * the right indicator as failed.
 */
package com.quaritix.gphmart.main.bill.list

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.net.http.client.HttpClient
import app.request.RequestHelper
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.quaritix.gphmart.BaseFragment
import com.quaritix.gphmart.R
import com.quaritix.gphmart.c.BackStackMarker
import com.quaritix.gphmart.glide.BillView
import com.quaritix.gphmart.login.LoginManager
import com.quaritix.gphmart.main.home.send.SendActivity
import com.quaritix.gphmart.model.OrderListModel
import com.quaritix.gphmart.model.OrderModel
import com.quaritix.reslib.utils.NetworkUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.loopj.android.http.RequestParams
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 账单列表
 *
 * 0. 监听展示的页面变化
 * 1. 请求网络数据
 * 2. 展示数据
 */
class BillListFragment : BaseFragment(), BackStackMarker {
    override fun onRequestFailed(url: String, desc: String?, statusCode: Int) {
        handleLoadError(desc)
    }

    /**
     * Holds every order row as a child adapter; only refreshData clears it, so pages after the
     * first are appended below earlier ones.
     */
    private var adapter: DelegateAdapter? = null

    /**
     * Nothing in this class assigns it; addAllSections reads whatever page of orders it holds.
     */
    internal var orderList: OrderListModel? = null

    internal var imageTransformation: BillView? = null

    /**
     * Default list type; any other value read from the arguments makes requestOrderList filter by
     * orderStatus 2.
     */
    private var listType = "全部订单"
    
    /**
     * 1-based page number sent to the server; the value 1 also tells finishLoading and
     * handleLoadError to close the refresh indicator instead of the load-more one.
     */
    internal var page = 1

    private var pageSize = 10

    companion object {
        fun newInstance(type: String): BaseFragment {
            val fragment = BillListFragment()
            val bundle = Bundle()
            bundle.putString("gphmart_列表类型", type)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun getLayoutResId() = R.layout.fragment_bill_list

    /**
     * 子类初始化数据
     */
    override fun initData() {
        val layoutManager = VirtualLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.rv_fragment_bill_list).layoutManager = layoutManager

        val viewPool = RecyclerView.RecycledViewPool()

        requireView().findViewById<RecyclerView>(R.id.rv_fragment_bill_list).setRecycledViewPool(viewPool)
        // These three view types match the viewType arguments 32, 33 and 34 passed to the header,
        // good and controller delegates, so each kind of row keeps up to 10 recycled views in the
        // shared pool.
        viewPool.setMaxRecycledViews(32, 10)
        viewPool.setMaxRecycledViews(33, 10)
        viewPool.setMaxRecycledViews(34, 10)

        adapter = DelegateAdapter(layoutManager)
        requireView().findViewById<RecyclerView>(R.id.rv_fragment_bill_list).adapter = adapter

        // Both listeners hold this fragment: refresh calls refreshData, and load-more increments
        // page and calls fetchOrders.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_fragment_bill_list).setOnRefreshListener(RefreshListener(this))
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_fragment_bill_list).setOnLoadMoreListener(LoadMoreListener(this))
    }

    /**
     * 子类初始化界面
     */
    override fun initViews() {
        listType = arguments?.getString("gphmart_列表类型") ?: listType
    }

    /**
     * 子类加载完数据后使用此方法
     */
    fun finishLoading() {
        // Page 1 came from a refresh and any later page from load-more, so the matching indicator
        // is closed as successful before the rows are added.
        if (page == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_fragment_bill_list).finishRefresh(true)
        }
        else {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_fragment_bill_list).finishLoadMore(true)
        }

        addAllSections()
    }

    /**
     * 加载所有条目
     */
    private fun addAllSections() {
        // A null orderList, data or list adds nothing; each order is appended after the rows
        // already in the adapter.
        orderList?.data?.list?.forEach {
            addOrderSection(it)
        }
    }

    /**
     * 刷新订单数据
     */
    fun refreshData() {
        // The network check comes before clearing, so when offline the old rows stay and only the
        // indicator is closed as failed.
        if (!NetworkUtils.isNetworkConnected(activity!!)) {
            handleLoadError(getString(R.string.str_no_network))
            return
        }

        adapter?.clear()

        requireView().findViewById<SmartRefreshLayout>(R.id.srl_fragment_bill_list).setNoMoreData(false)
        page = 1
        fetchOrders()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshData()
        }
    }

    override fun onStart() {
        super.onStart()
        refreshData()
    }

    /**
     * 打开发货页面
     */
    internal fun openSendActivity(data: OrderModel.Data) {
        // Receiver, phone and address are taken from the first good only; a missing field is
        // passed as an empty string.
        val orderNo = data.orderNo
        val orderGoodModelList = data.orderGoodModelList
        val receiver = orderGoodModelList?.get(0)?.buyerName ?: ""
        val tel = orderGoodModelList?.get(0)?.tel ?: ""
        val address = orderGoodModelList?.get(0)?.detailedAddress ?: ""
        val params = arrayOf("gphmart_SendActivity_发货订单号" to orderNo,
            "gphmart_SendActivity_发货人姓名" to receiver,
            "gphmart_SendActivity_发货人号码" to tel,
            "gphmart_SendActivity_发货人地址" to address)
        if (!NetworkUtils.isNetworkConnected(activity!!)) {
            showToast(resources.getString(R.string.str_no_network))
        } else {
            AnkoInternals.internalStartActivity(requireActivity(), SendActivity::class.java, params)
        }
    }

    /**
     * 处理加载失败
     */
    fun handleLoadError(desc: String?) {
        if (desc != null && desc.isNotEmpty()) {
            showToast(desc)
        }

        // Same page test as finishLoading: a failed first page fails the refresh, and a later page
        // fails the load-more.
        if (page == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_fragment_bill_list).finishRefresh(false)
        }
        else {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_fragment_bill_list).finishLoadMore(false)
        }
    }

    override fun releaseResources() {}

    internal fun fetchOrders() {
        requestOrderList()
    }

    /**
     * 增加订单条目
     */
    private fun addOrderSection(data: OrderModel.Data) {
        // The count 1 gives one header row per order; 32 is its view type in the recycled pool.
        val adp = OrderHeaderDelegate(this,
                                      data,
                                      activity,
                                      LinearLayoutHelper(),
                                      R.layout.item_order_title,
                                      1,
                                      32)

        // The header is added before the goods and the controller, so adapter order shows header,
        // goods, then footer for each order.
        adapter?.addAdapter(adp)

        data.orderGoodModelList?.forEach {
            addGoodItem(it)
        }

        addControllerItem(data)
    }

    /**
     * 添加商品条目
     */
    private fun addGoodItem(data: OrderModel.Data.GoodModel) {
        val adp = OrderGoodDelegate(this,
                                    data,
                                    activity,
                                    LinearLayoutHelper(),
                                    R.layout.item_order_good,
                                    1,
                                    33)

        adapter?.addAdapter(adp)
    }

    /**
     * 添加底部条目
     */
    private fun addControllerItem(data: OrderModel.Data) {
        // Sums realCollection over the goods, counting a null as 0.0; for goods of 12.5 and 7.5
        // the footer gets 20.0.
        var totalPrice = 0.0
        data.orderGoodModelList?.forEach {
            totalPrice += it.realCollection ?: 0.0
        }
        val adp = OrderControllerAdapter(this,
                                         data,
                                         totalPrice,
                                         activity,
                                         LinearLayoutHelper(),
                                         R.layout.item_order_controller,
                                         1,
                                         34)

        adapter?.addAdapter(adp)
    }

    /**
     * 请求订单列表
     */
    private fun requestOrderList() {
        // Orders are requested newest first by createdTime; the all-orders type sends an empty
        // orderStatus, and any other type sends 2, the status OrderControllerAdapter shows a send
        // button for.
        val params = arrayOf("page" to page.toString(),
                             "limit" to pageSize.toString(),
                             "sidx" to "createdTime",
                             "order" to "desc",
                             "token" to LoginManager.getToken(activity),
                             if (listType == "全部订单") {
                                 "orderStatus" to ""
                             }
                             else {
                                 "orderStatus" to "2"
                             })

        // No request is sent while getHostContext() is null.
        getHostContext()?.let {
            HttpClient.get("${RequestHelper.baseUrl}/order/list",
                           RequestParams().apply {
                               params.forEach {
                                   put(it.first, it.second)
                               }
                           },
                           OrderListResponseHandler(this, "/order/list", it, false, this))
        }
    }
}
