/*
 * Binds the footer row of one order in the bill list: the goods count, the total that
 * BillListFragment computed, and two buttons. The detail button opens BillDetailActivity with the
 * order number, or shows a no-network toast when offline. The send button is handed back to the
 * fragment's openSendActivity.
 */
package com.quaritix.gphmart.main.bill.list

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaritix.gphmart.R
import com.quaritix.gphmart.a.AnimatedDelegateAdapter
import com.quaritix.gphmart.e.DecimalFormatter
import com.quaritix.gphmart.main.home.detail.BillDetailActivity
import com.quaritix.gphmart.model.OrderModel
import com.quaritix.reslib.utils.NetworkUtils
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 订单底部条目：商品数量、合计金额、详情与发货按钮
 */
class OrderControllerAdapter(
    private val fragment: BillListFragment,
    private val order: OrderModel.Data,
    private val totalPrice: Double,
    context: Context?,
    helper: LayoutHelper,
    layoutId: Int,
    count: Int,
    viewType: Int
) : AnimatedDelegateAdapter(
    context,
    helper,
    layoutId,
    count,
    viewType
) {
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // A null goods list shows 1 item; an empty list shows 0.
        holder.itemView.findViewById<TextView>(R.id.tv_order_controller_count).text = "共 ${order.orderGoodModelList?.size ?: 1} 件商品"
        // totalPrice is fixed when the adapter is created, so rebinding never recomputes it.
        holder.itemView.findViewById<TextView>(R.id.tv_order_controller_total).text = "合计：￥${DecimalFormatter.format2(totalPrice)}"
        // The listener captures this adapter's order, so it opens the order this adapter was
        // created for.
        holder.itemView.findViewById<TextView>(R.id.tv_order_controller_detail).onClick {
            val params = arrayOf("gphmart_BillDetailActivity_KEY_ORDER_NO" to order.orderNo)
            // Connectivity is checked when the button is clicked, not when the row is bound.
            if (!NetworkUtils.isNetworkConnected(fragment.activity!!)) {
                fragment.showToast(fragment.resources.getString(R.string.str_no_network))
            } else {
                AnkoInternals.internalStartActivity(fragment.requireActivity(), BillDetailActivity::class.java, params)
            }
        }
        // Only status 2 gets a send action; for other orders the button is hidden. A reused row is
        // shown again for status 2.
        if (order.status == 2) {
            holder.itemView.findViewById<TextView>(R.id.tv_order_controller_send).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_order_controller_send).onClick {
                fragment.openSendActivity(order)
            }
        }
        else {
            holder.itemView.findViewById<TextView>(R.id.tv_order_controller_send).visibility = View.GONE
        }
    }
}
