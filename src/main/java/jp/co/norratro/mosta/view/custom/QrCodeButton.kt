/*
 * Inflates a button layout and makes the whole frame clickable through an empty listener, so taps
 * are consumed but trigger no action.
 */
package jp.co.norratro.mosta.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import jp.co.norratro.mosta.R

@Suppress("unused")
class QrCodeButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
): FrameLayout(context, attrs) {
    init {
        inflate(context, R.layout.custom_qr_code_button, this)
        listener()
    }

    private fun listener() {
        setOnClickListener {  }
    }
}
