/*
 * Reports whether the active network is connected; having no active network counts as offline.
 */
package com.valralio.photoframeshq.text

import android.content.Context
import android.net.ConnectivityManager

object NetworkChecker {
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
