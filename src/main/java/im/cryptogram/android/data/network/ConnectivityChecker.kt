/*
 * Reports whether the device has an active network that is connected; with no active network at
 * all it returns false.
 */
package im.cryptogram.android.data.network

import android.content.Context
import android.net.ConnectivityManager

object ConnectivityChecker {

    fun isNetworkAvailable(ctx: Context): Boolean {
        val connectivityManager
                = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected ?: false
    }
}
