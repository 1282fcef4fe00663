/*
 * Shows the QR code for the given type and shop through QrCodeView.show and closes when the close
 * button is tapped.
 */
package jp.co.norratro.mosta.view.dialog

import android.widget.FrameLayout
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.custom.QrCodeView
import jp.co.norratro.mosta.view.model.ShopModel

class QrCodeDialog(
        private val type: String,
        private val shop: ShopModel
) : MostaDialog(
        R.layout.dialog_qr_code,
        R.style.FadeInOutAnim
) {

    override fun onSetup() {
        requireView().findViewById<QrCodeView>(R.id.dialog_qr_code).show(type, shop)
        requireView().findViewById<FrameLayout>(R.id.dialog_qr_code_close_button).setOnClickListener {
            dismiss()
        }
    }

}
