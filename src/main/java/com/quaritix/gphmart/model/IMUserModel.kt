/*
 * Holds a reply with message, status code, token and optional mart IM data: user ID, user
 * signature, name and log.
 */
package com.quaritix.gphmart.model

class IMUserModel(
    var msg: String = "null",
    var code: Int = -1,
    var token: String = "",
    var martIMData: Data? = null,
) {
    class Data(
        var martUserID: String = "",
        var martUserSig: String = "",
        var martName: String = "",
        var log: String = ""
    )
}
