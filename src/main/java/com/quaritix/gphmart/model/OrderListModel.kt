/*
 * Wraps a page of orders, each list entry reusing OrderModel.Data.
 */
package com.quaritix.gphmart.model

class OrderListModel(var msg:String = "",var code:Int = -1,var data:Data?=null){

    /**
     * Each count defaults to -1, and list stays null when unset.
     */
    class Data(
        var total:Int=-1,
        var totalCount:Int=-1,
        var pageSize:Int=-1,
        var totalPage:Int=-1,
        var pendingDelivery:Int=-1,
        var currPage:Int=-1,
        var list: Array<OrderModel.Data>?=null
    )
}
