/*
 * Holds a reply with message, status code and an optional user record. The record has an id,
 * phone, user name, picture and two IM user-name fields, the last four nullable.
 */
package com.quaritix.gphmart.model

class MartDataModel(
    var msg: String = "null",
    var code: Int = -1,
    var data: Data? = null
) {

    /**
     * 用户数据对象
     */
    class Data(
        var userId: String = "",//用户id
        var phone: String = "",//手机号
        var userName: String? = "",//用户名
        var picImg: String? = "",//图片
        var tencentImUserName: String? = "",//腾讯uid
        var tencentImMartUserName: String? = ""
    )
}
