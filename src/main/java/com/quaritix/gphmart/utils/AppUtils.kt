package com.quaritix.gphmart.utils

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object AppUtils {

    /**
     * The versionCode of the installed app, from its package info.
     */
    fun getVersionCode(context: Context): Int =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()
}
