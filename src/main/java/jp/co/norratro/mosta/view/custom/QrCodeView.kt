/*
 * Renders a QR code for a shop into this image view. show asks isUrl for the text to encode for
 * the given QR type, then draws it as a square QR_CODE_SIZE pixels on each side.
 */
package jp.co.norratro.mosta.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.view.model.ShopModel

/**
 * Width and height in pixels passed to the encoder.
 */
internal const val QR_CODE_SIZE = 500

class QrCodeView @JvmOverloads constructor (
    context: Context , style: AttributeSet? = null
): AppCompatImageView(context, style) {
    fun show(type: String, shop: ShopModel) {
        // Any failure while building or encoding is swallowed, and the previously shown image
        // stays in place.
        runCatching {
            setImageBitmap(
                BarcodeEncoder().encodeBitmap(
                    isUrl(shop, type),
                    BarcodeFormat.QR_CODE,
                    QR_CODE_SIZE,
                    QR_CODE_SIZE
                )
            )
        }
    }

    /**
     * ======================================================================
     * # プライベート関数
     * ======================================================================
     */
    /**
     * ======================================================================
     * ## URL設定
     * ======================================================================
     */
    private fun isUrl(shop: ShopModel, type: String): String = when(type) {
        Param.QR_CODE_SHOP -> "https://app.example/qr/$type/${shop.shopCode}"
        Param.QR_CODE_USE -> {
            // The USE code also appends the staff point and benefit number: a point of 120 with
            // benefit number 3 adds "120/3".
            val points = shop.staff.pointManager.let {
                "${it.point}/${it.benefitNumber.toInt()}"
            }
            "https://app.example/qr/$type/${shop.shopCode}/${shop.ashikaradaId}/$points"
        }
        Param.QR_CODE_CHARGE -> "https://app.example/qr/$type/${shop.shopCode}/${shop.ashikaradaId}"
        else -> ""
    }
}
