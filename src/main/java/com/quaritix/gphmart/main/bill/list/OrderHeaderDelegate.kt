/*
 * Fills the header row of one order in the bill list with its order number, after a fixed label,
 * and its status text. Both values come from the OrderModel.Data given to the constructor.
 */
package com.quaritix.gphmart.main.bill.list

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaritix.gphmart.R
import com.quaritix.gphmart.a.AnimatedDelegateAdapter
import com.quaritix.gphmart.model.OrderModel

class OrderHeaderDelegate(
    private val fragment: BillListFragment, private val order: OrderModel.Data,
    context: Context?,
    helper: LayoutHelper,
    layoutId: Int,
    count: Int,
    viewType: Int
) :
    AnimatedDelegateAdapter(context, helper, layoutId, count, viewType) {
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The text is read from the constructor's order, not from position, so every bound
        // position shows the same header.
        holder.itemView.findViewById<TextView>(R.id.tv_order_title_number).text =
            "订单号 ${order.orderNo}"
        holder.itemView.findViewById<TextView>(R.id.tv_order_title_status).text =
            order.orderStatus
    }
}
