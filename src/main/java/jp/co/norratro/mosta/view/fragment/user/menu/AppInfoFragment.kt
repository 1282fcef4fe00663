/*
 * Shows a read-only info screen in the top container, titled with text_24, with a close button and
 * the navigation bar hidden. It fills four text views with the app version, device model, OS
 * version and terminal id taken from Device.device.
 */
package jp.co.norratro.mosta.view.fragment.user.menu

import android.content.Context
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Device
import jp.co.norratro.mosta.view.custom.TitleBar
import jp.co.norratro.mosta.view.fragment.MostaFragment

class AppInfoFragment : MostaFragment(R.layout.fragment_app_info) {
    override fun onSetup() {
        setupView()
    }

    fun onShow(context: Context?, restoreFlag: Boolean = false) {
        // The title tag is null when context is null. resetFlag is always true here.
        onShow(context, R.id.activity_main_container_top, context?.getString(R.string.text_24), true, restoreFlag)
    }

    override fun onRestore() {
        onShow(context, restoreFlag = true)
    }

    fun setupView() {
        val device = Device.device
        TitleBar.showCloseButton()
        hiddenNavigationBar()
        requireView().findViewById<TextView>(R.id.app_info_app_ver).text = device.appVer
        requireView().findViewById<TextView>(R.id.app_info_model).text = device.model
        requireView().findViewById<TextView>(R.id.app_info_os).text = device.osVer.toString()
        requireView().findViewById<TextView>(R.id.app_info_terminal_id).text = device.terminalId
    }
}
