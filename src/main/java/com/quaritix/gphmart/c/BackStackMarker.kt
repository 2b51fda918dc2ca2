package com.quaritix.gphmart.c

/**
 * @desc: 栈标识接口
 */
interface BackStackMarker
