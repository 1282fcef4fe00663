/*
 * Wraps a stamp-imprint web page in a custom view. Inflation sets a background image from the
 * stamp_image attribute. connectStampServer then asks EchossServiceProvider for a page URL and
 * loads it into the embedded WebView. The page reports its state by navigating to URLs, and
 * isStatus matches these against keyword constants to drive the imprint animation, the success and
 * token callbacks, and error dialogs. showErrorDialog maps error codes to string resources and
 * needs the view's context to be an AppCompatActivity.
 */
package jp.co.norratro.mosta.view.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.onetwocm.echossserviceprovider.EchossServiceProvider
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Animation.Companion.stampAnimation
import jp.co.norratro.mosta.tool.Device
import jp.co.norratro.mosta.view.dialog.ConfirmDialog
import org.json.JSONObject
import java.net.URLDecoder

class StampView @JvmOverloads constructor(context: Context, style: AttributeSet? = null) : FrameLayout(context, style) {

    /**
     * Inflation must come before setup, because background looks up stamp_background inside the
     * inflated layout.
     */
    init {
        inflate(context, R.layout.custom_stamp_view, this)
        setup(style)
    }

    /**
     * The typed array is recycled once the drawable is read.
     */
    private fun setup(style: AttributeSet?) = context.obtainStyledAttributes(style, R.styleable.StampView).apply {
        background(getDrawable(R.styleable.StampView_stamp_image))
        recycle()
    }

    private fun background(drawable: Drawable?) = (findViewById<ImageView>(R.id.stamp_background)).setImageDrawable(drawable)

    /**
     * Display settings are applied to the provider before the URL request. The result arrives
     * asynchronously through OnDataListener, and the provider instance itself is what this
     * function returns.
     */
    fun connectStampServer(onSuccess: () -> Unit, onImprint: (String) -> Unit, stampId: String = STAMP_OPTION) =
            EchossServiceProvider().apply {
                setBackgroundColor(STAMP_BACKGROUND_COLOR)
                setBackgroundOpacity(STAMP_BACKGROUND_OPACITY)
                setLoadingYn(STAMP_LOADING)

                getEchossServiceURL(context, STAMP_COUNTRY, STAMP_SCHEME, stampId,
                        Device.device.terminalId, LICENSE_MASTER_ID, STAMP_OPTION,
                        object : EchossServiceProvider.OnDataListener {
                            override fun onSuccess(url: String?) {
                                findViewById<WebView>(R.id.stamp_web).apply {
                                    settings.javaScriptEnabled = true

                                    // Every navigation from the page goes through isStatus.
                                    // Because it returns true, the WebView never loads these
                                    // callback URLs itself.
                                    webViewClient = object : WebViewClient() {
                                        override fun shouldOverrideUrlLoading(webView: WebView?, url: String) =
                                                isStatus(url, onSuccess, this@StampView, onImprint)
                                    }
                                }.loadUrl(url ?: STAMP_OPTION)
                            }

                            // When no URL can be obtained, the init-error dialog is shown and
                            // onSuccess is still invoked.
                            override fun onError(errorCode: String?, errorMessage: String?) {
                                showErrorDialog(RESPONSE_INIT_ERROR)
                                onSuccess()
                            }
                        })
            }

    private fun imprintSuccess(s: String, view: StampView, onImprint: (String) -> Unit) = runCatching {
        // The first query parameter holds a JSON object carrying the token
        val parameter = s.substring(s.indexOf("?") + 1).split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val token = JSONObject(parameter[0]).getString(STAMP_TOKEN)
        view.findViewById<ImageView>(R.id.stamp_imprint).stampAnimation(false)
        onImprint.invoke(token)
    }.onFailure {
        view.findViewById<ImageView>(R.id.stamp_imprint).stampAnimation(false)
    }

    private fun isStatus(s: String, onSuccess: () -> Unit, view: StampView, onImprint: (String) -> Unit): Boolean {
        // Each keyword is a substring test on the whole URL, and the first matching branch wins. A
        // URL matching none is still consumed.
        when {
            s.contains(RESPONSE_INIT_SUCCESS) -> onSuccess.invoke()
            s.contains(RESPONSE_IMPRINT) -> view.findViewById<ImageView>(R.id.stamp_imprint).stampAnimation(true)
            s.contains(RESPONSE_IMPRINT_SUCCESS) -> {
                // The URL is decoded first so that percent-encoded JSON braces and quotes become
                // parseable by JSONObject.
                val url = URLDecoder.decode(s, "UTF-8")
                imprintSuccess(url, view, onImprint)
            }
            // The whole URL is passed here, while showErrorDialog compares only exact strings.
            s.contains(RESPONSE_INIT_ERROR) -> view.showErrorDialog(s)
            s.contains(RESPONSE_IMPRINT_ERROR) -> view.showErrorDialog(s)
            s.contains(RESPONSE_CLOSE_BUTTON) -> Unit // Nothing to do on close
        }
        return true
    }

    internal fun showErrorDialog(url: String) {
        ProgressBar.hidden()
        findViewById<ImageView>(R.id.stamp_imprint).stampAnimation(false)
        // Matching is by exact equality. For example, ES01 selects the network message, and A001,
        // AUTH004 and ES06 share stamp_error_02. Anything unmatched falls through to
        // stamp_error_01.
        when (url) {
            RESPONSE_INIT_ERROR -> context.getString(R.string.stamp_error_08)
            ERROR_STAMP_RESPONSE_01 -> context.getString(R.string.stamp_error_02)
            ERROR_STAMP_DIFFERENT_01 -> context.getString(R.string.stamp_error_03)
            ERROR_STAMP_SERVER -> context.getString(R.string.stamp_error_04)
            ERROR_NOT_NORMAL_PROCESSING -> context.getString(R.string.stamp_error_05)
            ERROR_STAMP_DIFFERENT_02 -> context.getString(R.string.stamp_error_03)
            ERROR_NETWORK_INSTABILITY -> context.getString(R.string.error_dialog_text_01)
            ERROR_NOT_BROWSER_SUPPORTED -> context.getString(R.string.stamp_error_06)
            ERROR_NOT_DEVICE_SUPPORTED -> context.getString(R.string.stamp_error_07)
            ERROR_STAMP_RESPONSE_03 -> context.getString(R.string.stamp_error_02)
            ERROR_STAMP_RESPONSE_02 -> context.getString(R.string.stamp_error_02)
            // For other errors
            else -> context.getString(R.string.stamp_error_01)
        }.apply {
            ConfirmDialog(this).apply {
                // The cast throws ClassCastException unless the view's context is an
                // AppCompatActivity.
                onShow((this@StampView.context as AppCompatActivity).supportFragmentManager)
            }
        }
    }

}
