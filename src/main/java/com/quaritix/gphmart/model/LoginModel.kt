/*
 * Holds a login reply: status code, message, expiry, token and an optional array of log and
 * martName entries.
 */
package com.quaritix.gphmart.model

class LoginModel(
    var code: Int = -1,
    var msg: String = "null",
    var expire: String = "",
    var token: String = "",
    var martList: Array<Data>? = null
) {

    class Data(
        var log: String? = "",
        var martName: String? = ""
    )
}
