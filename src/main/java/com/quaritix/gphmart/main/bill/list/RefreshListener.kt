/*
 * Forwards pull-to-refresh to the fragment's refreshData, which reloads the list from page 1.
 */
package com.quaritix.gphmart.main.bill.list

import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * 监听下拉刷新
 */
class RefreshListener(private val fragment: BillListFragment): OnRefreshListener {
    override fun onRefresh(it: RefreshLayout) {
        fragment.refreshData()
    }
}
