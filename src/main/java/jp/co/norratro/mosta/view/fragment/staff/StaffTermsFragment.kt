/*
 * Staff terms screen: onShow records the shop id, fetches the terms text and the use-terms flag
 * into shop, and only then displays the fragment titled by text_51. Setup sets the switch from the
 * stored flag and shows the terms text. Toggling the switch updates the flag and posts it, and
 * restore repeats the fetch with the stored id.
 */
package jp.co.norratro.mosta.view.fragment.staff

import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetShopTermsRequest
import jp.co.norratro.mosta.api.post.PostTermsUseRequest
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.fragment.MostaFragment

class StaffTermsFragment : MostaFragment(R.layout.fragment_staff_terms) {
    fun onShow(shopId: String, context: Context?, restoreFlag: Boolean = false) {
        ProgressBar.show()
        // The id is stored before the fetch so onRestore can repeat the request for the same shop.
        shop.id = shopId
        getShopTermsRequest(
                onResponse = {
                    ProgressBar.hidden()
                    this.onShow(context, R.id.activity_main_container_top, context?.getString(R.string.text_51), restoreFlag = restoreFlag)
                },
                shopId = shopId,
                context = context
        )
    }

    override fun onRestore() {
        this.onShow(shop.id, context, true)
    }

    override fun onSetup() = activity?.runOnUiThread {
        this.setupSwitch()
        this.requireView().findViewById<TextView>(R.id.staff_terms).text = shop.terms
    }

    private fun useSwitch(): SwitchCompat {
        val switch = this.requireView().findViewById<SwitchCompat>(R.id.staff_terms_use_switch)
        // The checked state is set before the listener is attached, so loading the stored flag
        // does not post a change back.
        switch.isChecked = shop.useTermsFlag
        switch.setOnCheckedChangeListener { button, isChecked ->
            shop.useTermsFlag = isChecked
            ProgressBar.show()
            this.postTermsUseRequest {
                ProgressBar.hidden()
                // Reapplies the toggled state on the UI thread; the value already matches the
                // switch, so the change listener does not fire again.
                activity?.runOnUiThread { button.isChecked = isChecked }
            }
        }
        return switch
    }

    private fun setupSwitch() {
        this.useSwitch()
    }

    private fun getShopTermsRequest(onResponse: () -> Unit, shopId: String, context: Context?): GetShopTermsRequest {
        return GetShopTermsRequest(
                onResponse = { useTermsFlag, termsText ->
                    shop.useTermsFlag = useTermsFlag
                    shop.terms = termsText
                    onResponse()
                },
                shopId = shopId,
                context = context
        )
    }

    private fun postTermsUseRequest(onResponse: () -> Unit): PostTermsUseRequest {
        return PostTermsUseRequest(
                onResponse = onResponse,
                useTermsFlag = shop.useTermsFlag,
                context = context
        )
    }
}
