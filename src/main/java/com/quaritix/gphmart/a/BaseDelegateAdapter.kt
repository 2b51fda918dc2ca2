/*
 * Gives vlayout's DelegateAdapter a block of static rows: the helper, count and view type passed
 * in are returned unchanged, and each row is a plain inflation of the one layout that binding
 * never touches.
 */
package com.quaritix.gphmart.a

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * vlayout 的委托通用adapter：count 个 viewType 类型的条目，均由 layoutRes 填充
 */
open class BaseDelegateAdapter(private val context: Context?, private val layoutHelper: LayoutHelper, @LayoutRes private val layoutRes: Int, private val viewType: Int, private val count: Int) :
DelegateAdapter.Adapter<BaseViewHolder>() {
    override fun onCreateLayoutHelper() = layoutHelper

    override fun getItemCount() = count

    override fun getItemViewType(position: Int) = viewType

    /**
     * Uses the given context when there is one, else the parent's; attachToRoot is false because
     * RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(LayoutInflater.from(context ?: parent.context).inflate(layoutRes, parent, false))

    /**
     * Binds nothing, so rows show the layout exactly as inflated.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    }
}
