/*
 * Shows a message dialog whose body is rendered through html(). The title, the agree label and the
 * cancel button are switched by constructor arguments. Each button dismisses the dialog first and
 * then runs its callback, and both callbacks default to doing nothing.
 */
package jp.co.norratro.mosta.view.dialog

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Html.Companion.html

class ConfirmDialog(
    private val bodyText: String,
    private val agreeText: String = "",
    private val onAgree: () -> Unit = {},
    private val onCancel: () -> Unit = {},
    private val showCancelButtonFlag: Boolean = false,
    private val hiddemTitlteFlag: Boolean = false
): MostaDialog(R.layout.dialog_confirm, R.style.FadeInOutAnim, true) {
    override fun onSetup() {
        // When hiddemTitlteFlag is set, the title uses GONE, so it takes up no space.
        requireView().findViewById<TextView>(R.id.confirm_title).visibility = when ( hiddemTitlteFlag ) { true -> View.GONE; false -> View.VISIBLE }
        requireView().findViewById<TextView>(R.id.confirm_body).text = bodyText.html()
        button()
    }
    
    private fun agreeButton(dialog: ConfirmDialog) {
        // An empty agreeText keeps whatever label the layout already gives the agree button.
        if ( dialog.agreeText.isNotEmpty() ) {
            dialog
                .requireView()
                .findViewById<TextView>(R.id.confirm_agree_button_title)
                .text = dialog.agreeText
        }
        
        dialog
            .requireView()
            .findViewById<FrameLayout>(R.id.confirm_agree_button)
            .setOnClickListener {
                dialog.dismiss()
                dialog.onAgree()
            }
    }
    
    private fun cancelButton(dialog: ConfirmDialog) = dialog
        .requireView()
        .findViewById<FrameLayout>(R.id.confirm_cancel_button)
        .also {
            // The cancel button is hidden by default because showCancelButtonFlag defaults to
            // false.
            it.visibility = when (dialog.showCancelButtonFlag) {
                true -> View.VISIBLE
                false -> View.GONE
            }
            // The listener is attached even while the button is hidden, so it works as soon as the
            // button becomes visible.
            it.setOnClickListener {
                dialog.dismiss()
                dialog.onCancel()
            }
        }
    
    private fun button() {
        agreeButton(this)
        cancelButton(this)
    }
}
