/*
 * Fills the order summary footer from one OrderModel.Data: it hides the send and detail actions,
 * then shows the goods count and the amount to pay.
 */
package com.quaritix.gphmart.main.home.detail

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaritix.gphmart.R
import com.quaritix.gphmart.a.AnimatedDelegateAdapter
import com.quaritix.gphmart.model.OrderModel

class OrderControllerDelegate(
    private val activity: BillDetailActivity,
    private val data: OrderModel.Data,
    context: Context,
    helper: LayoutHelper,
    layoutId: Int,
    count: Int,
    viewType: Int
) : AnimatedDelegateAdapter(
    context, helper, layoutId, count, viewType
) {
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Both action views are hidden on every bind, so nothing here ever shows them.
        holder.itemView.findViewById<TextView>(R.id.tv_order_controller_send)!!.visibility =
            View.GONE
        holder.itemView.findViewById<TextView>(R.id.tv_order_controller_detail)!!.visibility =
            View.GONE
        // The count is the size of orderDetailGoodModelList, or 1 when the list is null. An empty
        // list shows 0, and a list of three shows "共 3 件商品".
        holder.itemView.findViewById<TextView>(R.id.tv_order_controller_count)!!.text =
            "共 ${data.orderDetailGoodModelList?.size ?: 1} 件商品"
        // needPayMoney goes into the string template unformatted, right after the ￥ sign, so a
        // value of 12.5 appears as ￥12.5.
        holder.itemView.findViewById<TextView>(R.id.tv_order_controller_total)!!.text =
            "合计：￥${data.needPayMoney}"
    }
}
