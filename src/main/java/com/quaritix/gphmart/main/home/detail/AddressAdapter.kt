/*
 * Shows the consignee's name, phone number and address of one order as a single-item section of
 * the order detail list, filling three text views from the order data it was built with.
 */
package com.quaritix.gphmart.main.home.detail

import android.content.Context
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaritix.gphmart.R
import com.quaritix.gphmart.a.AnimatedDelegateAdapter
import com.quaritix.gphmart.model.OrderModel

class AddressAdapter(
    val activity: BillDetailActivity,
    val data: OrderModel.Data,
    context: Context,
    helper: LayoutHelper,
    layoutId: Int,
    count: Int,
    viewType: Int
) : AnimatedDelegateAdapter(context, helper, layoutId, count, viewType) {
    /**
     * The activity creates this section with a count of 1, so position is ignored and every bind
     * shows the same order's fields.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.findViewById<TextView>(R.id.tv_mybill_detail_name).text =
            data.consignee
        holder.itemView.findViewById<TextView>(R.id.tv_mybill_detail_tel).text = data.tel
        holder.itemView.findViewById<TextView>(R.id.tv_mybill_detail_add).text = data.address
    }
}
