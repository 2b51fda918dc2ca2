// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory; not the real SDK.
package com.tencent.imsdk.utils

import android.os.Build

/** Which phone maker's push service fits this device, from its manufacturer or brand. */
object IMFunc {
    fun isBrandXiaoMi() = isBrand("xiaomi")
    fun isBrandHuawei() = isBrand("huawei")
    fun isBrandMeizu() = isBrand("meizu")
    fun isBrandOppo() = isBrand("oppo")
    fun isBrandVivo() = isBrand("vivo")

    private fun isBrand(name: String) = Build.MANUFACTURER.equals(name, true) || Build.BRAND.equals(name, true)
}
