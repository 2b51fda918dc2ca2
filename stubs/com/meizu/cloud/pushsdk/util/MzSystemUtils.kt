// Stand-in for the Meizu push SDK's device check (com.meizu.cloud.pushsdk.util.MzSystemUtils): not the real SDK.
package com.meizu.cloud.pushsdk.util

import android.content.Context
import android.os.Build

object MzSystemUtils {
    fun isBrandMeizu(context: Context): Boolean =
        "meizu".equals(Build.BRAND, ignoreCase = true) || "meizu".equals(Build.MANUFACTURER, ignoreCase = true)
}
