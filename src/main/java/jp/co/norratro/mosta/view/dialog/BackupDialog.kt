/*
 * Shows a confirmation dialog with two buttons: agree dismisses the dialog and then calls onAgree,
 * and cancel only dismisses it.
 */
package jp.co.norratro.mosta.view.dialog

import android.widget.FrameLayout
import jp.co.norratro.mosta.R

class BackupDialog(private val onAgree: () -> Unit): MostaDialog(R.layout.dialog_backup, R.style.FadeInOutAnim, true) {
    override fun onSetup() {
        button()
    }
    
    private fun agreeButton(dialog: BackupDialog) {
        dialog
            .requireView()
            .findViewById<FrameLayout>(R.id.dialog_backup_agree_button)
            .setOnClickListener {
                // Dismiss is requested before onAgree runs, so the callback always runs after the
                // dialog has started closing.
                dialog.dismiss()
                dialog.onAgree()
            }
    }
    
    private fun cancelButton(dialog: BackupDialog) {
        dialog
            .requireView()
            .findViewById<FrameLayout>(R.id.dialog_backup_cancel_button)
            .setOnClickListener {
                dialog.dismiss()
            }
    }
    
    private fun button() {
        agreeButton(this)
        cancelButton(this)
    }
}
