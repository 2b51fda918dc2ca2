/*
 * Requests the next page by incrementing the fragment's page number before calling fetchOrders.
 */
package com.quaritix.gphmart.main.bill.list

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * 监听上拉加载更多
 */
class LoadMoreListener(private val fragment: BillListFragment): OnLoadMoreListener {
    override fun onLoadMore(it: RefreshLayout) {
        fragment.page++
        fragment.fetchOrders()
    }
}
