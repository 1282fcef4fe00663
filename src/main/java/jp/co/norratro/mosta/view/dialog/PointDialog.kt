/*
 * Shows a points notice with an icon and text, both chosen by plusPointFlag, then after 2000 ms
 * calls onAgree and dismisses itself. backKeyFlag is false, so the back key cannot cancel it.
 */
package jp.co.norratro.mosta.view.dialog

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Compat.Companion.drawable
import jp.co.norratro.mosta.tool.Html.Companion.html

class PointDialog(
        private val onAgree: () -> Unit,
        private val point: String,
        private val plusPointFlag: Boolean
) : MostaDialog(
        R.layout.dialog_point,
        R.style.FadeInOutAnim,
        false
) {

    override fun onSetup() {
        body()
        hidden()
    }

    private fun body() {
        isImage(requireView().findViewById<LinearLayout>(R.id.dialog_point_image))
        isText(requireView().findViewById<TextView>(R.id.dialog_point_text))
    }

    private fun isImage(view: View) {
        view.background = view.context.drawable(if (plusPointFlag) R.drawable.ic_dialog_charge else R.drawable.ic_dialog_use)
    }

    private fun isText(view: TextView) {
        // The chosen string is formatted with point as its argument and rendered through html.
        view.html(getString(
                if (plusPointFlag) {
                    R.string.dialog_text_02
                } else {
                    R.string.dialog_text_03
                },
                point
        ))
    }

    /**
     * onAgree runs before dismiss, on the looper of the thread that built the Handler. That thread
     * is the main thread when onSetup runs there.
     */
    private fun hidden(): Boolean =
            Handler().postDelayed({
                onAgree()
                dismiss()
            }, 2000)
}
