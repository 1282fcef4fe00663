/*
 * Turns HTML strings into Spanned text. From API 24 (N) both helpers use FROM_HTML_MODE_LEGACY,
 * and on older releases they use the one-argument fromHtml, the only form there.
 */
package jp.co.norratro.mosta.tool

import android.os.Build
import android.text.Spanned
import android.widget.TextView

// HTML表示ライブラリ
class Html {
    companion object {
        fun TextView.html(text: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.text = android.text.Html.fromHtml(text, android.text.Html.FROM_HTML_MODE_LEGACY)
            } else {
                this.text = android.text.Html.fromHtml(text)
            }
        }

        // String拡張関数
        fun String.html() : Spanned {
            // Same version switch as TextView.html, but it returns the Spanned so callers can
            // combine it or pass it on.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                android.text.Html.fromHtml(this, android.text.Html.FROM_HTML_MODE_LEGACY)
            } else {
                android.text.Html.fromHtml(this)
            }
        }
    }
}
