package com.quaritix.gphmart.c

/**
 * @desc: 栈变化回调接口
 */
interface BackStackCallback{

    /**
     * Implementers decide which index values are valid.
     */
    fun navigateTo(index:Int)
    // 是否可以回退
    fun canGoBack():Boolean
}
