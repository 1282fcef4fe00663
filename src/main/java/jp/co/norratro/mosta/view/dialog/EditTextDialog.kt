/*
 * Asks for one line of text and passes it to onAgree. The agree button and the keyboard's enter
 * key both do this, and cancel only closes the dialog. The title string also picks the field's
 * behaviour: it is compared with string resources to decide whether a hint is shown and which
 * input type is used. The field gets focus, and the keyboard is forced visible as soon as the
 * dialog is set up.
 */
package jp.co.norratro.mosta.view.dialog

import android.text.InputType
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Keyboard.Companion.enterKeyListener

class EditTextDialog(
    private val onAgree: (String) -> Unit,
    private val title: String,
    private val hint: String
): MostaDialog(R.layout.dialog_edit_text, R.style.FadeInOutAnim, true) {
    override fun onSetup() {
        requireView().findViewById<TextView>(R.id.dialog_edit_text_title).text = title
        editText()
        button()
    }
    
    private fun editTextBody(dialog: EditTextDialog): EditText {
        return dialog
            .requireView()
            .findViewById<EditText>(R.id.dialog_edit_text)
            .also {
                // When the title equals the account_text_06 string, the hint is cleared. Any other
                // title shows the hint passed in.
                it.hint = when ( getString(R.string.account_text_06) != dialog.title ) {
                    true -> dialog.hint
                    false -> ""
                }
                
                // Runs before the listener and focus are set, so the input type is fixed by the
                // time the keyboard opens.
                it.isInputType(dialog)
                
                it.enterKeyListener({
                    dialog.dismiss()
                    // The text is read by looking the field up again through requireView at the
                    // moment enter is pressed.
                    dialog.onAgree(
                        dialog.requireView().findViewById<EditText>(R.id.dialog_edit_text).text.toString()
                    )
                })
                
                it.requestFocus()
                // The field takes focus and the window is told to keep the soft keyboard visible,
                // so typing can start without a tap.
                dialog.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
    }
    
    private fun EditText.isInputType(dialog: EditTextDialog) {
        dialog.title.let {
            // For titles matching text_34 or text_35, the input uses the visible-password
            // variation, which shows the characters in plain form.
            when (it == getString(R.string.text_34) || it == getString(R.string.text_35)) {
                true -> this.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

                false -> when ( it == getString(R.string.account_text_06) ) {
                    // For the account_text_06 title, the characters are masked. Any other title
                    // keeps the input type set in the layout.
                    true -> this.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    false -> {}
                }
            }
        }
    
    }
    
    private fun editText() {
        editTextBody(this)
    }
    
    private fun agreeButton(dialog: EditTextDialog) {
        dialog
            .requireView()
            .findViewById<FrameLayout>(R.id.dialog_edit_text_agree_button)
            .setOnClickListener {
                dialog.dismiss()
                // Reads the text the same way the enter-key path does, so both ways of confirming
                // send identical text.
                dialog.onAgree(
                    dialog.requireView().findViewById<EditText>(R.id.dialog_edit_text).text.toString()
                )
            }
    }
    
    private fun cancelButton(dialog: EditTextDialog) {
        dialog
            .requireView()
            .findViewById<FrameLayout>(R.id.dialog_edit_text_cancel_button)
            .setOnClickListener {
                dialog.dismiss()
            }
    }
    
    private fun button() {
        agreeButton(this)
        cancelButton(this)
    }
}
