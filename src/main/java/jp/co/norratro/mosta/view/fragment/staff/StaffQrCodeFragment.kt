/*
 * Shows a shop QR code: onShow stores the given shop and displays the fragment titled by text_41,
 * setup renders the QR code for that shop with Param.QR_CODE_SHOP, and restore reuses the stored
 * shop.
 */
package jp.co.norratro.mosta.view.fragment.staff

import android.content.Context
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.view.custom.QrCodeView
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.model.ShopModel

class StaffQrCodeFragment : MostaFragment(R.layout.fragment_staff_qr_code) {
    override fun onSetup() {
        this.requireView().findViewById<QrCodeView>(R.id.staff_qr_code).show(Param.QR_CODE_SHOP, shop)
    }

    fun onShow(
            shop: ShopModel,
            context: Context?,
            restoreFlag: Boolean = false) {
        this.shop = shop
        this.onShow(context, R.id.activity_main_container_top, context?.getString(R.string.text_41), restoreFlag = restoreFlag)
    }

    override fun onRestore() {
        this.onShow(shop, context, true)
    }
}
