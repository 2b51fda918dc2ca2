/*
 * Holds a reply with status code, message and an optional array of entries, each an id with a
 * company number and name.
 */
package com.quaritix.gphmart.model

class LogisticsModel(
    var code: Int = -1,
    var msg: String = "null",
    var data: Array<Data>? = null
) {

    class Data(
        var id: String = "",
        var companyNumber: String? = "",
        var companyName: String? = ""
    )

}
