/*
 * Presents a staff login screen whose fields, switches and auto-login are driven by shop.staff.
 * onShow loads the saved staff login file behind a progress bar, then shows the fragment in the
 * top container. onSetup wires the switches and buttons, then calls isAuto, which fills the fields
 * from saved values and may click login itself. A login copies the fields into shop.staff, sends
 * PostLoginShopRequest, stores the returned shop id and menu flags, saves the login file and opens
 * StaffMenuFragment. autoLoginCancelFlag, set after a login and cleared by isAutoLogin, stops the
 * next setup from logging in again on its own.
 */
package jp.co.norratro.mosta.view.fragment.user.menu

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.post.PostLoginShopRequest
import jp.co.norratro.mosta.tool.Transition
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.TitleBar
import jp.co.norratro.mosta.view.dialog.ConfirmDialog
import jp.co.norratro.mosta.view.dialog.EditTextDialog
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.fragment.staff.StaffMenuFragment
import jp.co.norratro.mosta.view.model.StaffModel

class StaffLoginFragment: MostaFragment(R.layout.fragment_staff_login){

    /**
     * Loads the staff login file first so shop.staff holds the saved values before onSetup reads
     * them; the screen is shown only from that callback, with restoreFlag passed through.
     */
    fun onShow(context: Context?, restoreFlag: Boolean = false) {

        ProgressBar.show()

        shop.getStaffLoginFile({

            ProgressBar.hidden()

            onShow(
                context,
                R.id.activity_main_container_top,
                context?.getString(R.string.text_23),
                true,
                restoreFlag
            )

        }, context)

    }

    /**
     * Reshows with restoreFlag true, which reloads the login file as well.
     */
    override fun onRestore() {

        onShow(context, true)

    }

    /**
     * The setup runs on the UI thread; when activity is null nothing is set up.
     */
    override fun onSetup() = activity?.runOnUiThread {

        hiddenNavigationBar()
        TitleBar.showCloseButton()

        this.switch()
        // button must run before isAuto, because isAutoLogin clicks the login button and needs the
        // listener set here.
        this.button()
        this.isAuto()

    }

    private fun button() {

        buttonCode()

        buttonId()

        buttonPassword()

        buttonLogin()

        buttonWeb()

        buttonForgot()

        buttonRegist()

    }

    /**
     * Each field dialog shows the saved shop.staff value as its hint and writes the entry only
     * into the TextView; shop.staff is updated from the views later by getLoginText.
     */
    private fun buttonCode() {

        requireView().findViewById<FrameLayout>(R.id.staff_login_code_button).setOnClickListener {

            val callback: (String) -> Unit = {
                requireView().findViewById<TextView>(R.id.staff_login_code).text = it
            }

            showEditTextDialog(callback, getString(R.string.text_34), shop.staff.code)

        }

    }

    private fun buttonId() {

        requireView().findViewById<FrameLayout>(R.id.staff_login_id_button).setOnClickListener {

            val callback: (String) -> Unit = {
                requireView().findViewById<TextView>(R.id.staff_login_id).text = it
            }

            showEditTextDialog(callback, getString(R.string.text_35), shop.staff.id)

        }

    }

    private fun buttonPassword() {

        requireView().findViewById<FrameLayout>(R.id.staff_login_password_button).setOnClickListener {

            val callback: (String) -> Unit = {
                requireView().findViewById<TextView>(R.id.staff_login_password).text = it
            }

            showEditTextDialog(callback, getString(R.string.account_text_06), shop.staff.password)

        }

    }

    private fun buttonLogin() {

        requireView().findViewById<FrameLayout>(R.id.staff_login_button).setOnClickListener {

            ProgressBar.show()

            // Must run before the request, which is built from shop.staff. Saving happens only
            // after the login response, and StaffMenuFragment opens only after the save reports
            // success.
            this.getLoginText()

            postLoginShopRequest {
                isSaveStaffLoginFile {

                    // Set after a successful login so that the next time this screen is set up,
                    // isAutoLogin skips one automatic login and clears the flag.
                    shop.staff.autoLoginCancelFlag = true

                    StaffMenuFragment()
                        .apply { onShow(this@StaffLoginFragment.shop, this@StaffLoginFragment.context) }

                }

            }

        }

    }

    private fun buttonWeb() {

        requireView().findViewById<FrameLayout>(R.id.staff_login_web_button).setOnClickListener {

            // The external page opens only after the user agrees in the confirm dialog; cancelling
            // does nothing.
            ConfirmDialog(
                getString(R.string.text_39_3),
                onAgree = {
                    Transition.app(
                        requireView().findViewById<FrameLayout>(R.id.staff_login_regist_button).context,
                        "https://service.example/login"
                    )
                },
                showCancelButtonFlag = true
            ).onShow(childFragmentManager)

        }

    }

    private fun buttonForgot() {

        requireView().findViewById<FrameLayout>(R.id.staff_login_forgot_button).setOnClickListener {

            // Refreshes shop.staff from the fields so the mail body carries the code and id
            // currently shown, not the saved ones.
            this.getLoginText()

            Transition.mail(
                context,
                "info@shop.example",
                getString(R.string.account_text_12),
                getString(R.string.account_text_10_2, shop.staff.code, shop.staff.id)
            )

        }

    }

    private fun buttonRegist() {

        requireView().findViewById<FrameLayout>(R.id.staff_login_regist_button).setOnClickListener {

            Transition.app(
                requireView().findViewById<FrameLayout>(R.id.staff_login_regist_button).context,
                "https://service.example/shop_petitions"
            )

        }

    }

    private fun switch() {

        switchAutoSet()

        switchAutoLogin()

    }

    /**
     * isChecked is set before the listener is attached, so the initial value is not written back;
     * after that each toggle updates shop.staff at once. The returned switch is not used by
     * switch.
     */
    private fun switchAutoSet(): SwitchCompat {

        return requireView().findViewById<SwitchCompat>(R.id.shop_login_save_switch)
            .apply {

                this.isChecked = shop.staff.autoSetFlag

                this.setOnCheckedChangeListener { _, isChecked -> shop.staff.autoSetFlag = isChecked }

            }

    }

    /**
     * Same pattern as switchAutoSet, for autoLoginFlag.
     */
    private fun switchAutoLogin(): SwitchCompat {

        return requireView().findViewById<SwitchCompat>(R.id.shop_login_auto_switch)
            .apply {

                this.isChecked = shop.staff.autoLoginFlag

                this.setOnCheckedChangeListener { _, isChecked -> shop.staff.autoLoginFlag = isChecked }

            }

    }

    /**
     * isAutoSet runs first so the fields, password included, are filled before isAutoLogin may
     * click login.
     */
    private fun isAuto() = shop.staff.apply {

        this.isAutoSet()

        this.isAutoLogin()

    }

    private fun StaffModel.isAutoSet() {

        // Code and id are restored when saving or auto-login is on. The password is restored only
        // when auto-login is on.
        if (!this.autoSetFlag && !this.autoLoginFlag) { return }

        requireView().findViewById<TextView>(R.id.staff_login_code).text = this.code

        requireView().findViewById<TextView>(R.id.staff_login_id).text = this.id

        if (!this.autoLoginFlag) { return }

        requireView().findViewById<TextView>(R.id.staff_login_password).text = this.password

    }

    private fun StaffModel.isAutoLogin() {

        // Example: autoLoginFlag true and autoLoginCancelFlag false clicks login; both true only
        // clears the cancel flag, so the following setup logs in. With autoLoginFlag false the
        // cancel flag is simply cleared. or evaluates both sides.
        if (!this.autoLoginFlag or this.autoLoginCancelFlag) {
            this.autoLoginCancelFlag = false
        } else {
            requireView().findViewById<FrameLayout>(R.id.staff_login_button).performClick()
        }

    }

    /**
     * Returns shop.staff, which buttonLogin ignores; the save uses the switch states already
     * written into shop.staff by the switch listeners.
     */
    fun isSaveStaffLoginFile(onSuccess: () -> Unit): StaffModel {

        return shop.staff.apply {

            // The file is always written; with both switches off it is blanked. onSuccess is handed
            // to saveStaffLoginFile and not called here.
            shop.saveStaffLoginFile(onSuccess, context)

        }

    }

    /**
     * Overwrites the saved values with the three field texts, even when a field is empty.
     */
    private fun getLoginText() {

        shop.staff.code = requireView().findViewById<TextView>(R.id.staff_login_code).text.toString()

        shop.staff.id = requireView().findViewById<TextView>(R.id.staff_login_id).text.toString()

        shop.staff.password = requireView().findViewById<TextView>(R.id.staff_login_password).text.toString()

    }

    private fun showEditTextDialog(onAgree: (String) -> Unit, title: String, hint: String) {

        EditTextDialog(onAgree, title, hint).onShow(childFragmentManager)

    }

    private fun postLoginShopRequest(onResponse: () -> Unit): PostLoginShopRequest {

        // The response callback stores the shop id on shop and both menu flags on shop.staff
        // before calling onResponse. The returned object is ignored by buttonLogin.
        return PostLoginShopRequest(
            { shopId, managerMenuUseFlag, pushMenuUseFlag ->
                shop.id = shopId
                shop.staff.managerMenuUseFlag = managerMenuUseFlag
                shop.staff.pushMenuUseFlag = pushMenuUseFlag
                onResponse()
            },
            shop.staff,
            context
        )

    }

}
