/*
 * Formats a double with exactly two decimals and at least one integer digit, so 0.5 gives "0.50".
 */
package com.quaritix.gphmart.e

import java.text.DecimalFormat

object DecimalFormatter{
    /**
     * double 小数点后两位
     */
    fun format2(value:Double):String {
        val decimalFormat = DecimalFormat("######0.00")
        return decimalFormat.format(value)
    }
}
