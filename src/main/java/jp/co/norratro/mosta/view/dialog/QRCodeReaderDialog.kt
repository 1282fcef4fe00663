/*
 * Scans one QR code with the camera and reports three strings taken from its path to onReader.
 * onShow goes through the camera permission check, and onSetup starts a single decode. Each result
 * is stripped of a fixed prefix, split on slashes and mapped by its first segment. The camera
 * preview is paused when the dialog pauses.
 */
package jp.co.norratro.mosta.view.dialog

import android.Manifest
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.tool.Permission

class QRCodeReaderDialog(
        private val onReader: (String, String, String) -> Unit
) : MostaDialog(
        R.layout.dialog_qr_reader,
        R.style.SlideUpDownAnim
) {

    fun onShow(context: Context?, fragmentManager: FragmentManager, requestCode: Int) {
        // super.onShow is reached only if Permission.isRequest invokes the lambda; requestCode and
        // context go to that check.
        Permission.isRequest(
                { super.onShow(fragmentManager) },
                Manifest.permission.CAMERA,
                requestCode,
                context
        )
    }

    override fun onSetup() {
        qrReader()
    }

    override fun onPause() {
        super.onPause()
        // super.onPause runs first, so MostaDialog's dismiss is requested before the camera
        // preview is paused.
        requireView().findViewById<DecoratedBarcodeView>(R.id.dialog_qr_reader).pause()
    }

    private fun qrReader() {
        requireView().findViewById<DecoratedBarcodeView>(R.id.dialog_qr_reader).also { reader ->
            reader.barcodeView.cameraSettings.isAutoFocusEnabled = true
            reader.statusView.visibility = View.GONE
            reader.viewFinder.visibility = View.GONE
            // decodeSingle delivers one result. A null result is ignored and the dialog stays
            // open.
            reader.decodeSingle(object : BarcodeCallback {
                override fun barcodeResult(result: BarcodeResult?) {
                    result?.let {
                        println("test___" + it.text)
                        val (type, shopId, chargePoint) = getData(it.text)
                        println("test___" + "$type、$shopId、$chargePoint")
                        // Unrecognised codes still reach onReader, as three empty strings, before
                        // the dialog closes.
                        onReader(type, shopId, chargePoint)
                        dismiss()
                    }
                }

                override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {}
            })
            reader.resume()
        }
    }

    private fun getDataShop(list: List<String>): Triple<String, String, String> {
        // The second and third values are empty, so the staff reader can tell a shop QR from an add QR.
        return Triple(list[1], "", "")
    }

    private fun getDataCharge(list: List<String>): Triple<String, String, String> {
        // Example: segments [QR_CODE_CHARGE, a, S01] give (S01, "1", ""); the second segment is
        // never read.
        return Triple(list[2], "1", "")
    }

    private fun getDataUse(list: List<String>): Triple<String, String, String> {
        // Example: segments [QR_CODE_USE, a, S01, 500, 9] give (S01, 500, 9).
        return Triple(list[2], list[3], list[4])
    }

    /**
     * Only the first occurrence of the prefix is removed, and without it the text is split
     * unchanged. Empty segments are kept, so "A/B/" gives [A, B, ""].
     */
    private fun getDataToList(qr: String): List<String> = qr
            .replaceFirst("https://app.example/qr/", "")
            .split(Regex("/"))

    /**
     * An unknown first segment, or a path with fewer segments than its branch reads, yields three
     * empty strings.
     */
    private fun getDataIsGetData(list: List<String>): Triple<String, String, String> {
        return when(list[0]) {
            Param.QR_CODE_SHOP -> getDataShop(list)
            Param.QR_CODE_CHARGE -> getDataCharge(list)
            Param.QR_CODE_USE -> getDataUse(list)
            else -> Triple("", "", "")
        }
    }

    private fun getData(qr: String): Triple<String, String, String> = getDataToList(qr)
            .let { runCatching { getDataIsGetData(it) }.getOrDefault(Triple("", "", "")) }
}
