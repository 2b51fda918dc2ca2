/*
 * Forwards each pull-to-refresh event to the activity's refreshData; the RefreshLayout passed in
 * is not used.
 */
package com.quaritix.gphmart.main.home.detail

import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.api.RefreshLayout

internal class BillRefreshListener(private val activity: BillDetailActivity) : OnRefreshListener {
    override fun onRefresh(it: RefreshLayout) {
        activity.refreshData()
    }
}
