/*
 * Fills one bill-list row with a single ordered good: its name, its spec text, its count with an
 * "x" in front, and its image. The image gets a rounded-corner BillView transformation that is
 * stored on the owning BillListFragment. The transformation is built on the first bind, so every
 * good delegate made with that fragment shares one instance. The good is fixed when the delegate
 * is constructed.
 */
package com.quaritix.gphmart.main.bill.list

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaritix.gphmart.R
import com.quaritix.gphmart.a.AnimatedDelegateAdapter
import com.quaritix.gphmart.glide.BillView
import com.quaritix.gphmart.e.BottomNavHelper
import com.quaritix.gphmart.model.OrderModel
import com.quaritix.reslib.utils.ImageLoader

/**
 * The bound content comes only from the constructor's good, so every position this delegate binds
 * shows the same good.
 */
class OrderGoodDelegate(
    private val fragment: BillListFragment, private val good: OrderModel.Data.GoodModel,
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
        holder.itemView.findViewById<TextView>(R.id.iv_order_good_title).text =
            good.goodName
        holder.itemView.findViewById<TextView>(R.id.iv_order_good_desc).text =
            good.specStr
        holder.itemView.findViewById<TextView>(R.id.iv_order_good_count).text =
            "x${good.goodCount}"
        // The check runs on each bind, but the transformation is built only once per fragment. The
        // 8 dp radius goes through BottomNavHelper.dpToPx and is truncated to Int. The fragment
        // must be attached on that first bind, because activity is read with !!.
        if (fragment.imageTransformation == null) {
            val radius =
                BottomNavHelper.dpToPx(
                    fragment.activity!!,
                    8f
                )
            fragment.imageTransformation =
                BillView(
                    fragment.activity,
                    radius.toInt(),
                    BillView.CornerType.ALL
                )
        }
        // A null goodImg is passed as an empty string. The placeholder shows while the image loads
        // and also when loading fails. The !! relies on the block above having set the fragment's
        // transformation first.
        ImageLoader.loadImageWithOptions(
            fragment.activity,
            holder.itemView.findViewById(R.id.iv_order_good_img),
            good.goodImg ?: "",
            RequestOptions().placeholder(R.mipmap.img_placeholder)
                .error(R.mipmap.img_placeholder).transform(fragment.imageTransformation!!)
        )
    }


}
