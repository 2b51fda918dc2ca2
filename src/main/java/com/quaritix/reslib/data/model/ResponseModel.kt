/*
 * Response holder with code defaulting to -1 and msg defaulting to the text "null".
 */
package com.quaritix.reslib.data.model

class ResponseModel(

    var code: Int = -1,

    var msg: String = "null"
)
