/*
 * Fills the order title row from one OrderModel.Data: it shows the order number behind a fixed
 * label and hides the status view.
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

class OrderTitleDelegate(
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
        // orderNo follows the label and a space, so an order number of 1001 shows as "订单号 1001".
        // If orderNo were null, the template would print the text null.
        holder.itemView.findViewById<TextView>(R.id.tv_order_title_number)!!.text =
            "订单号 ${data.orderNo}"
        // The status view is hidden on every bind, so this row never shows a status.
        holder.itemView.findViewById<TextView>(R.id.tv_order_title_status)!!.visibility =
            View.GONE
    }
}
