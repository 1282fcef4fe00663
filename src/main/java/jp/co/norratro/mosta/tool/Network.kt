/*
 * Reports whether the device has an active network, using capabilities on API 23 and later and
 * NetworkInfo before that. A missing ConnectivityManager counts as offline.
 */
package jp.co.norratro.mosta.tool

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

class Network {
    companion object {
        // 機能　: ネットワークが接続されているかどうか
        fun isOnline(context: Context): Boolean {
            val connMgr = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager) ?: return false

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only checks that capabilities exist, not that internet access is validated.
                connMgr.getNetworkCapabilities(connMgr.activeNetwork) ?: return false
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                connMgr.activeNetworkInfo ?: return false
            }
            return true
        }
    }
}
