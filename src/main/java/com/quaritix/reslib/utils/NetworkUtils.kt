/*
 * Every function in both objects ends in the one ConnectivityManager check in isNetworkAvailable.
 */
package com.quaritix.reslib.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * One check, an active and connected network, under each name the screens call.
 */
object NetworkUtils {

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, which compares as false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isNetworkConnected(context: Context) = isNetworkAvailable(context)

    fun hasNetWork(context: Context) = isNetworkAvailable(context)

    object LoginChecker {
        fun check(context: Context) = NetworkUtils.isNetworkAvailable(context)

        fun isConnected(context: Context) = NetworkUtils.isNetworkAvailable(context)

        // Qualified with NetworkUtils, since a bare call here would resolve to this object's own
        // isNetworkAvailable and recurse.
        fun isNetworkAvailable(context: Context) = NetworkUtils.isNetworkAvailable(context)
    }
}
