// Stand-in for com.onetwocm.echossserviceprovider.EchossServiceProvider (the echoss stamp
// service SDK), with only the members view/custom/StampView.kt calls. The app ships a
// placeholder LICENSE_MASTER_ID and no licence is granted, so this stand-in refuses every
// request: it answers OnDataListener.onError on the main thread and never hands back a stamp
// page URL. StampView then shows its init-error dialog and startup goes on.
package com.onetwocm.echossserviceprovider

import android.content.Context
import android.os.Handler
import android.os.Looper

class EchossServiceProvider {

    interface OnDataListener {
        fun onSuccess(url: String?)
        fun onError(errorCode: String?, errorMessage: String?)
    }

    // Page settings: no stamp page is ever served, so there is nothing for them to style.
    fun setBackgroundColor(color: String?) {}

    fun setBackgroundOpacity(opacity: String?) {}

    fun setLoadingYn(loadingYn: String?) {}

    fun getEchossServiceURL(
            context: Context?,
            country: String?,
            scheme: String?,
            stampId: String?,
            terminalId: String?,
            licenseId: String?,
            option: String?,
            listener: OnDataListener
    ) {
        val message = "licence $licenseId is not in force for $country; no stamp page"
        Handler(Looper.getMainLooper()).post {
            listener.onError(ERROR_LICENSE, message)
        }
    }

    private companion object {
        const val ERROR_LICENSE = "LICENSE"
    }
}
