/*
 * Shows one account screen whose mode comes from the fragment tag: save, load, password reissue or
 * delete. onSetup calls setupView, which sets titles and view visibility for the mode through
 * isLayout and then wires the buttons. When the agree button is pressed, the address and password
 * fields are first copied into shop.userAccountData. The tag then picks the action: open
 * AccountLoadFragment, send a reset or save request, or delete through File once the checkbox is
 * ticked. The progress bar is shown before each request and hidden in its callback, before a
 * ConfirmDialog whose agree goes back.
 */
package jp.co.norratro.mosta.view.fragment.user.menu

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.post.PostAccountResetReqeust
import jp.co.norratro.mosta.api.post.PostAccountSaveReqeust
import jp.co.norratro.mosta.login.File
import jp.co.norratro.mosta.tool.Device
import jp.co.norratro.mosta.tool.Html.Companion.html
import jp.co.norratro.mosta.tool.Keyboard.Companion.hiddenKeyboard
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.TitleBar
import jp.co.norratro.mosta.view.dialog.ConfirmDialog
import jp.co.norratro.mosta.view.fragment.MostaFragment

class AccountManagerFragment : MostaFragment(R.layout.fragment_account_manager) {

    override fun onSetup() {
        setupView()
    }

    /**
     * Puts the screen in the top container. The tag names the fragment and also selects its mode,
     * so it has to equal one of the string resources compared in isLayout and agreeButton.
     */
    fun onShow(context: Context?, tag: String, resetFlag: Boolean = true, restoreFlag: Boolean = false) {
        onShow(context, R.id.activity_main_container_top, tag, resetFlag, restoreFlag)
    }

    /**
     * Rebuilds with the same tag so the mode survives a restore. A null tag becomes an empty
     * string, which matches none of the cases and so gets the load layout.
     */
    override fun onRestore() {
        onShow(context, tag ?: "", restoreFlag = true)
    }

    /**
     * isLayout and button both call requireView, so this must run only once the view exists. The
     * layout is set before the listeners are attached.
     */
    fun setupView() {
        TitleBar.showCloseButton()
        hiddenNavigationBar()
        isLayout()
        button()
    }

    /**
     * Each mode method changes only the views it names. All other views keep the visibility given
     * by the layout file.
     */
    private fun saveAccountLayout(fragment: AccountManagerFragment) {

        fragment.requireView().findViewById<TextView>(R.id.account_manager_title).text = getString(R.string.text_21)
        fragment.requireView().findViewById<TextView>(R.id.account_manager_outline).html(getString(R.string.account_text_01))
        fragment.requireView().findViewById<LinearLayout>(R.id.account_manager_save_layout).visibility = View.VISIBLE
        fragment.requireView().findViewById<TextView>(R.id.account_manager_save_text_01).visibility = View.VISIBLE
        fragment.requireView().findViewById<TextView>(R.id.account_manager_save_red_text).html(getString(R.string.account_text_03))
        fragment.requireView().findViewById<TextView>(R.id.account_manager_agree_button_title).text = getString(R.string.text_21)
    }

    private fun loadAccountLayout(fragment: AccountManagerFragment) {

        fragment.requireView().findViewById<TextView>(R.id.account_manager_title).text = getString(R.string.text_22)
        fragment.requireView().findViewById<TextView>(R.id.account_manager_outline).html(getString(R.string.account_text_04))
        fragment.requireView().findViewById<LinearLayout>(R.id.account_manager_load_button_layout).visibility = View.VISIBLE
        fragment.requireView().findViewById<TextView>(R.id.account_manager_agree_button_title).text = getString(R.string.text_117)
    }

    /**
     * Reissue mode hides the password row, because the reset request sends only the stored
     * address.
     */
    private fun passwordReissueLayout(fragment: AccountManagerFragment) {

        fragment.requireView().findViewById<TextView>(R.id.account_manager_title).text = getString(R.string.account_text_13)
        fragment.requireView().findViewById<TextView>(R.id.account_manager_outline).html(getString(R.string.account_text_15))
        fragment.requireView().findViewById<LinearLayout>(R.id.account_manager_password_reissue_layout).visibility = View.VISIBLE
        fragment.requireView().findViewById<TextView>(R.id.account_manager_title_password).visibility = View.GONE
        fragment.requireView().findViewById<EditText>(R.id.account_manager_edit_password).visibility = View.GONE
        fragment.requireView().findViewById<TextView>(R.id.account_manager_agree_button_title).text = getString(R.string.account_text_17)
    }

    /**
     * Delete mode hides both input rows and shows the checkbox that agreeButton tests before
     * deleting.
     */
    private fun deleteAccountLayout(fragment: AccountManagerFragment) {

        fragment.requireView().findViewById<TextView>(R.id.account_manager_title).text = getString(R.string.account_text_18)
        fragment.requireView().findViewById<TextView>(R.id.account_manager_outline).html(getString(R.string.account_text_19))
        fragment.requireView().findViewById<TextView>(R.id.account_manager_title_address).visibility = View.GONE
        fragment.requireView().findViewById<EditText>(R.id.account_manager_edit_address).visibility = View.GONE
        fragment.requireView().findViewById<TextView>(R.id.account_manager_title_password).visibility = View.GONE
        fragment.requireView().findViewById<EditText>(R.id.account_manager_edit_password).visibility = View.GONE
        fragment.requireView().findViewById<CheckBox>(R.id.account_manager_check_box).visibility = View.VISIBLE
        fragment.requireView().findViewById<TextView>(R.id.account_manager_agree_button_title).text = "OK"
    }

    /**
     * A tag that matches none of these strings, including an empty one, falls through to the load
     * layout.
     */
    private fun isLayout() {
        when (tag) {
            getString(R.string.text_21) -> saveAccountLayout(this)
            getString(R.string.account_text_13) -> passwordReissueLayout(this)
            getString(R.string.account_text_18) -> deleteAccountLayout(this)
            else -> loadAccountLayout(this)
        }
    }

    private fun agreeButton(fragment: AccountManagerFragment) {
        fragment.requireView().findViewById<FrameLayout>(R.id.account_manager_agree_button).setOnClickListener { view ->
            view.hiddenKeyboard()
            // The fields are copied before every action, even in modes where they are hidden, so
            // the stored pair always holds their current text.
            getEditText()
            // These cases are not the same as in isLayout. The text_22 tag opens loading, and any
            // unmatched tag, such as text_21 from the save layout, sends a save request.
            when (fragment.tag) {
                getString(R.string.text_22) -> {
                    // Passes the just-copied address and password pair to AccountLoadFragment.
                    AccountLoadFragment().onShow(fragment.context, fragment.shop.userAccountData)
                }
                getString(R.string.account_text_13) -> {
                    ProgressBar.show()
                    // The callback hides the progress bar and then shows the result dialog, whose
                    // agree closes this screen.
                    postAccountResetReqeust {
                        ProgressBar.hidden()
                        ConfirmDialog(getString(R.string.dialog_text_20), onAgree = { activity?.onBackPressed() }).onShow(fragment.childFragmentManager)

                    }
                }
                getString(R.string.account_text_18) -> {
                    if (fragment.requireView().findViewById<CheckBox>(R.id.account_manager_check_box).isChecked) {
                        ProgressBar.show()
                        // On success, the session id on Device.device is cleared before the
                        // confirmation dialog appears.
                        File.delete(onSuccess = {
                            ProgressBar.hidden()
                            Device.device.sessionId = ""
                            ConfirmDialog(getString(R.string.dialog_text_22), onAgree = { activity?.onBackPressed() }).onShow(fragment.childFragmentManager)
                        }, context = fragment.context)
                    } else {
                        ConfirmDialog(getString(R.string.dialog_text_21)).onShow(fragment.childFragmentManager)
                    }
                }
                else -> {
                    ProgressBar.show()
                    postAccountSaveReqeust {
                        ProgressBar.hidden()
                        ConfirmDialog(getString(R.string.dialog_text_04), onAgree = { activity?.onBackPressed() }).onShow(fragment.childFragmentManager)
                    }
                }
            }
        }
    }

    /**
     * Opens a new instance tagged text_21, which isLayout turns into save mode.
     */
    private fun changeFormButton(fragment: AccountManagerFragment) {
        fragment.requireView().findViewById<FrameLayout>(R.id.account_manager_change_form_button).setOnClickListener {
            AccountManagerFragment().onShow(fragment.context, getString(R.string.text_21))
        }
    }

    /**
     * Opens a new instance tagged account_text_13, which selects the password reissue layout and
     * the reset action.
     */
    private fun forgotPassButton(fragment: AccountManagerFragment) {
        fragment.requireView().findViewById<FrameLayout>(R.id.account_manager_forgot_button).setOnClickListener {
            AccountManagerFragment().onShow(fragment.context, getString(R.string.account_text_13))
        }
    }

    private fun button() {
        agreeButton(this)
        changeFormButton(this)
        forgotPassButton(this)
    }

    /**
     * The pair holds the address first and the password second. postAccountResetReqeust reads only
     * the first.
     */
    private fun getEditText() {
        shop.userAccountData = Pair(
                requireView().findViewById<EditText>(R.id.account_manager_edit_address).text.toString(),
                requireView().findViewById<EditText>(R.id.account_manager_edit_password).text.toString()
        )
    }

    /**
     * Constructs PostAccountSaveReqeust with the callback, the whole stored pair and the context.
     */
    private fun postAccountSaveReqeust(onResponse: () -> Unit) = PostAccountSaveReqeust(
            onResponse,
            shop.userAccountData,
            context
    )

    /**
     * Passes only the address, the first element of the stored pair.
     */
    private fun postAccountResetReqeust(onResponse: () -> Unit) = PostAccountResetReqeust(
            onResponse,
            shop.userAccountData.first,
            context
    )
}
