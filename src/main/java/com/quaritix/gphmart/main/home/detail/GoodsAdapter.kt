/*
 * Renders one list row per good in an order, showing its name, specification, quantity and image.
 * The image option is kept on the activity and is read and written through the activity's
 * companion accessors, so every row bound for that activity uses the same instance.
 */
package com.quaritix.gphmart.main.home.detail

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaritix.gphmart.R
import com.quaritix.gphmart.a.AnimatedDelegateAdapter
import com.quaritix.gphmart.glide.BillView
import com.quaritix.gphmart.e.BottomNavHelper
import com.quaritix.gphmart.model.OrderModel
import com.quaritix.reslib.utils.ImageLoader

class GoodsAdapter(
    val activity: BillDetailActivity,
    val goods: Array<OrderModel.Data.GoodModel>,
    context: Context,
    helper: LayoutHelper,
    layoutId: Int,
    count: Int,
    viewType: Int
) : AnimatedDelegateAdapter(context, helper, layoutId, count, viewType) {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // position indexes the goods array directly; the activity sets the item count to
        // goods.size, which keeps it in range.
        val good = goods[position]
        holder.itemView.findViewById<TextView>(R.id.iv_order_good_title).text =
            good.goodName
        holder.itemView.findViewById<TextView>(R.id.iv_order_good_desc).text =
            "规格：" + good.goodSpec
        // The quantity is shown as "x" followed by the count, e.g. a count of 3 shows as x3.
        holder.itemView.findViewById<TextView>(R.id.iv_order_good_count).text =
            "x" + good.goodCount

        // The rounded-corner image option is created once and shared by all goods rows
        if (BillDetailActivity.getImageOptions(activity) == null) {
            // The corner radius is dpToPx applied to 8, truncated to an Int, and every corner is
            // rounded.
            BillDetailActivity.setImageOptions(
                activity,
                BillView(
                    activity.baseContext,
                    BottomNavHelper.dpToPx(
                        activity.baseContext,
                        8f
                    ).toInt(), BillView.CornerType.ALL
                ))
        }

        // A null image URL is passed as an empty string, so the loader always receives a non-null
        // path.
        ImageLoader.loadImage(
            activity.baseContext,
            holder.itemView.findViewById<ImageView>(R.id.iv_order_good_img),
            good.goodImg ?: "",
            BillDetailActivity.getImageOptions(activity)
        )

    }
}
