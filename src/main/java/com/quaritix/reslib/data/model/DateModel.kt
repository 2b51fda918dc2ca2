/*
 * Holder of four mutable Long values named d, h, m and s, all defaulting to zero.
 */
package com.quaritix.reslib.data.model

class DateModel(
    var d: Long = 0,

    var h: Long = 0,

    var m: Long = 0,

    var s: Long = 0
)
