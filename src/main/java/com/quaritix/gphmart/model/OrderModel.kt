/*
 * Holds one order response: a code, a message and an optional Data record of buyer, money and
 * status fields. Data nests GoodModel, which both of its goods arrays use.
 */
package com.quaritix.gphmart.model

/**
 * msg defaults to the text "null", not a null reference.
 */
class OrderModel(var msg:String = "null",var code:Int = -1,var data:Data?=null){

    /**
     * note and whiteBarTotalMoney default to null, while the other money fields default to 0.0.
     */
    class Data
        (
        var orderNo: String = "",
        var orderStatus:String = "",
        var status:Int = 0,
        var consignee:String = "",
        var orderType:Int = 0,
        var orderGoodModelList:Array<GoodModel>? = null,
        var payType:Int = 0,
        var createdTime: String? = "",
        var totalMoney:Double? = 0.0,
        var needPayMoney:Double? = 0.0,
        var address:String? = "",
        var note:String? = null,
        var couponAmount:Double?=0.0,
        var whiteBarTotalMoney:Double? = null,
        var freight:Int = 0,
        var tel:String = "",
        var payTime: String?="",

        var orderDetailGoodModelList:Array<GoodModel>?=null

    ){
    // unit and goodPrice are non-null Doubles, unlike realCollection.
    class GoodModel(
        var goodImg: String? = "",
        var goodName:String? = "",
        var orderStatus:String? = "",
        var specStr:String? = "", // 规格字符串
        var goodSpec:String? = "",
        var goodCount:Int = 0,

        // detail fields
        var detailedAddress:String? = "",
        var tel: String? = "",
        var buyerName:String? = "",
        var realCollection:Double? = 0.00,
        var unit: Double =0.0,
        var goodPrice:Double = 0.0,
        var isFree:Int = 0
    )
}
    }
