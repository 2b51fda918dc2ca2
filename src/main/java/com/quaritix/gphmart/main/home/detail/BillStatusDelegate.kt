/*
 * Shows one order's status as a text label chosen from the numeric orderStatus of a single
 * OrderModel.Data, writing only to tv_bill_status.
 */
package com.quaritix.gphmart.main.home.detail

import android.content.Context
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaritix.gphmart.R
import com.quaritix.gphmart.a.AnimatedDelegateAdapter
import com.quaritix.gphmart.model.OrderModel

class BillStatusDelegate(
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
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // orderStatus is converted with toInt() and matched against 0 to 8, each with its own
        // fixed label. For example, 2 picks the third label, while 9 or -1 falls to else and shows
        // the unknown-status label. Every branch force-unwraps tv_bill_status, so the layout must
        // contain that id.
        when (data.orderStatus.toInt()) {
            0 -> holder.itemView.findViewById<TextView>(R.id.tv_bill_status)!!.text = "待支付"
            1 -> holder.itemView.findViewById<TextView>(R.id.tv_bill_status)!!.text = "待支付关闭"
            2 -> holder.itemView.findViewById<TextView>(R.id.tv_bill_status)!!.text = "待发货"
            3 -> holder.itemView.findViewById<TextView>(R.id.tv_bill_status)!!.text = "待收货"
            4 -> holder.itemView.findViewById<TextView>(R.id.tv_bill_status)!!.text = "已收货"
            5 -> holder.itemView.findViewById<TextView>(R.id.tv_bill_status)!!.text = "待评价"
            6 -> holder.itemView.findViewById<TextView>(R.id.tv_bill_status)!!.text = "申请退款"
            7 -> holder.itemView.findViewById<TextView>(R.id.tv_bill_status)!!.text = "退款完成"
            8 -> holder.itemView.findViewById<TextView>(R.id.tv_bill_status)!!.text = "已完成"
            else -> holder.itemView.findViewById<TextView>(R.id.tv_bill_status)!!.text = "未知状态"
        }
    }
}
