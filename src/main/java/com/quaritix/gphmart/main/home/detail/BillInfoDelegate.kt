/*
 * Fills one order-info card from a single OrderModel.Data: note, order number with a copy button,
 * creation time and, when present, payment time. The data is fixed when the delegate is built, so
 * every bind shows the same order, and showing another order takes a new delegate instance.
 */
package com.quaritix.gphmart.main.home.detail

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaritix.gphmart.R
import com.quaritix.gphmart.a.AnimatedDelegateAdapter
import com.quaritix.gphmart.model.OrderModel
import org.jetbrains.anko.sdk27.coroutines.onClick

class BillInfoDelegate(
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
        // Each findViewById result is force-unwrapped, so the layout given as layoutId must
        // contain every id used here or binding throws.
        holder.itemView.findViewById<TextView>(R.id.tvs)!!.text = data.note
        holder.itemView.findViewById<TextView>(R.id.tv_3)!!.text = data.orderNo
        // On a tap, the click reads orderNo from the data and passes it, with the activity, to
        // BillDetailActivity.copyText.
        holder.itemView.findViewById<Button>(R.id.btn_copy)!!.onClick {
            data.run {
                BillDetailActivity.copyText(activity, orderNo)
            }
        }
        holder.itemView.findViewById<TextView>(R.id.tv_4)!!.text = data.createdTime
        // A null or empty payTime hides the whole rl3 row. Otherwise the row is shown with tv_6's text.
        if (data.payTime.isNullOrEmpty())
            holder.itemView.findViewById<RelativeLayout>(R.id.rl3)!!.visibility =
                View.GONE
        else {
            // VISIBLE is set explicitly because a reused holder may still carry GONE from an
            // earlier bind.
            holder.itemView.findViewById<RelativeLayout>(R.id.rl3)!!.visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_6)!!.text = data.payTime
        }
    }
}
