package com.quaritix.reslib.data.model

/**
 * Reply of the version check. vesionCode keeps the server's spelling; forceUpdate 0 means the
 * update may be skipped.
 */
class UpdateCheckerBean(
    var code: Int = -1,
    var msg: String = "null",
    var data: Data = Data()
) {
    class Data(
        var vesionCode: String = "0",
        var state: String = "",
        var downloadUrl: String = "",
        var forceUpdate: Int = 0
    )
}
