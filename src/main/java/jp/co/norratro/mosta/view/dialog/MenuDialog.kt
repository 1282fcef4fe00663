/*
 * Shows the app menu as a dialog whose rows each open another screen and then close the menu. A
 * tap on the dialog_menu_layout view only closes it. MostaDialog calls onSetup once the view is
 * inflated, and button() then attaches one click listener per row through helpers that each
 * receive the dialog itself. Four rows open AccountManagerFragment and differ only in the string
 * resource passed to it. MostaDialog gives this layout the DialogMenu style instead of Popup.
 */
package jp.co.norratro.mosta.view.dialog

import android.widget.FrameLayout
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.fragment.user.menu.AccountManagerFragment
import jp.co.norratro.mosta.view.fragment.user.menu.AppInfoFragment
import jp.co.norratro.mosta.view.fragment.user.menu.StaffLoginFragment
import jp.co.norratro.mosta.view.fragment.user.menu.TermsFragment

/**
 * No backKeyFlag is passed, so the default true applies and the back key can cancel the menu.
 */
class MenuDialog : MostaDialog(
        R.layout.dialog_menu,
        R.style.FadeInOutAnim
) {

    override fun onSetup() {
        button()
    }

    private fun termsButton(dialog: MenuDialog) {
        // The target is opened before dismiss, so dialog.context and getString are read while the
        // menu is still showing.
        dialog.requireView().findViewById<FrameLayout>(R.id.dialog_menu_terms).setOnClickListener {
            TermsFragment().onShow(dialog.context, dialog.getString(R.string.text_10))
            dialog.dismiss()
        }
    }

    private fun accountSaveButton(dialog: MenuDialog) {
        dialog.requireView().findViewById<FrameLayout>(R.id.dialog_menu_account_save).setOnClickListener {
            AccountManagerFragment().onShow(dialog.context, dialog.getString(R.string.text_21))
            dialog.dismiss()
        }
    }

    private fun accountLoadButton(dialog: MenuDialog) {
        dialog.requireView().findViewById<FrameLayout>(R.id.dialog_menu_account_load).setOnClickListener {
            AccountManagerFragment().onShow(dialog.context, dialog.getString(R.string.text_22))
            dialog.dismiss()
        }
    }

    private fun accountResetPasswordButton(dialog: MenuDialog) {
        dialog.requireView().findViewById<FrameLayout>(R.id.dialog_menu_account_reset_passward).setOnClickListener {
            AccountManagerFragment().onShow(dialog.context, dialog.getString(R.string.account_text_13))
            dialog.dismiss()
        }
    }

    private fun accountDeleteButton(dialog: MenuDialog) {
        dialog.requireView().findViewById<FrameLayout>(R.id.dialog_menu_account_delete).setOnClickListener {
            AccountManagerFragment().onShow(dialog.context, dialog.getString(R.string.account_text_18))
            dialog.dismiss()
        }
    }

    private fun shopLoginButton(dialog: MenuDialog) {
        dialog.requireView().findViewById<FrameLayout>(R.id.dialog_menu_shop_login).setOnClickListener {
            // StaffLoginFragment gets false as its second argument rather than a title string.
            StaffLoginFragment().onShow(dialog.context, false)
            dialog.dismiss()
        }
    }

    private fun appInfoButton(dialog: MenuDialog) {
        dialog.requireView().findViewById<FrameLayout>(R.id.dialog_menu_app_info).setOnClickListener {
            AppInfoFragment().onShow(dialog.context)
            dialog.dismiss()
        }
    }

    private fun closeButton(dialog: MenuDialog) {
        dialog.requireView().findViewById<FrameLayout>(R.id.dialog_menu_layout).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Each helper binds a different view id, so the order of attachment does not matter. All of
     * them need the view that onSetup guarantees.
     */
    private fun button() {
        termsButton(this)
        accountSaveButton(this)
        accountLoadButton(this)
        accountResetPasswordButton(this)
        accountDeleteButton(this)
        shopLoginButton(this)
        appInfoButton(this)
        closeButton(this)
    }
}
