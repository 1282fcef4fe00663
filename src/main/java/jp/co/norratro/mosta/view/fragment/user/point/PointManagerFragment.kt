/*
 * Runs a staff screen that adds or uses a shop's points. It shows either a charge layout with plus
 * and minus buttons or a use layout with card details, and it links a stamp view to a server. When
 * that view hands over a token, pointOperation posts the point change, then fetches a backup flag,
 * then shows a point dialog; agreeing to the dialog stores the flag and goes back. onShow must run
 * first, because it sets shop and plusPointLayoutFlag, which later steps read to pick the layout,
 * QR type, request path and back count.
 */
package jp.co.norratro.mosta.view.fragment.user.point

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.get.GetBackupFlagRequest
import jp.co.norratro.mosta.api.post.PostManagerPointReqeust
import jp.co.norratro.mosta.tool.Error
import jp.co.norratro.mosta.tool.Html.Companion.html
import jp.co.norratro.mosta.tool.Transition
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.QrCodeButton
import jp.co.norratro.mosta.view.custom.StampView
import jp.co.norratro.mosta.view.dialog.PointDialog
import jp.co.norratro.mosta.view.dialog.QrCodeDialog
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.model.ShopModel

/**
 * Tag passed to Error.logcat when isLayout meets an unknown tag.
 */
private const val CLASS_NAME: String = "PointManagerFragment"

class PointManagerFragment : MostaFragment(R.layout.fragment_point_manager) {

    /**
     * plusPointLayoutFlag becomes true only when tag is the R.string.text_12 resource id; the
     * resolved string of tag is passed on as the screen title.
     */
    fun onShow(shop: ShopModel, tag: Int, context: Context?, restoreFlag: Boolean = false) {
        hiddenNavigationBar()
        this.shop = shop
        this.shop.staff.pointManager.plusPointLayoutFlag = R.string.text_12 == tag
        onShow(context, R.id.activity_main_container_top, context?.getString(tag), restoreFlag = restoreFlag)
    }

    /**
     * After the restore request finishes, the screen is shown again with the kept shop and the tag
     * from isTag(), with restoreFlag set to true.
     */
    override fun onRestore() {
        getRestoreRequest {
            onShow(shop, tag = isTag(), context, true)
        }
    }

    /**
     * If activity is null, nothing runs. The progress bar stays up until the stamp server
     * connection calls back its success lambda.
     */
    override fun onSetup() = activity?.runOnUiThread {
        isLayout()
        button()
        ProgressBar.show()
        connectStampServer {
            ProgressBar.hidden()
        }
    }

    /**
     * onePointFlag is tested first, so a one-point shop gets the use layout even when tag equals
     * the text_12 string. Here tag is compared as text, not as an id. Any other tag only logs, and
     * neither layout is made visible.
     */
    private fun isLayout() {
        when {
            shop.onePointFlag -> {
                onePointOrUseLayout()
            }
            tag == getString(R.string.text_12) -> {
                chargeLayout()
            }
            tag == getString(R.string.text_13) -> {
                onePointOrUseLayout()
            }
            else -> {
                Error.logcat(CLASS_NAME, "isLayout", Error.UNKNOWN_LAYOUT)
            }
        }
    }

    private fun chargeLayout() {
        requireView().findViewById<TextView>(R.id.point_manager_charge_text).html(getString(R.string.text_11_1, shop.staff.pointManager.point))
        requireView().findViewById<LinearLayout>(R.id.point_manager_charge_layout).visibility = View.VISIBLE
    }

    private fun onePointOrUseLayout() {
        val pointCard = shop.pointCard
        // One-point shops show their conditions here; the others show the benefit name.
        requireView().findViewById<TextView>(R.id.point_manager_outline).text = if (shop.onePointFlag) shop.conditions else shop.staff.pointManager.benefitName
        requireView().findViewById<TextView>(R.id.point_manager_ashikarada_id).text = shop.ashikaradaId
        requireView().findViewById<TextView>(R.id.point_manager_number).text = pointCard.number
        requireView().findViewById<TextView>(R.id.point_manager_name).text = pointCard.name
        requireView().findViewById<ConstraintLayout>(R.id.point_manager_use_layout).visibility = View.VISIBLE
    }

    private fun button() {
        requireView().findViewById<FrameLayout>(R.id.point_manager_charge_plus_button).setOnClickListener {
            calculate(it.id)
        }

        requireView().findViewById<FrameLayout>(R.id.point_manager_charge_minus_button).setOnClickListener {
            calculate(it.id)
        }

        requireView().findViewById<QrCodeButton>(R.id.point_manager_qr_code_button).setOnClickListener {
            showQrCodeDialog()
        }
    }

    /**
     * Any clicked id other than the plus button's id counts as minus.
     */
    private fun calculate(id: Int) {
        val plusFlag = requireView().findViewById<FrameLayout>(R.id.point_manager_charge_plus_button).id == id
        var point = if (plusFlag) {
            shop.staff.pointManager.plusOnePoint()
        } else {
            shop.staff.pointManager.minusOnePoint()
        }
        // After a minus step, the result is raised by one when shop.isMinusUserPoint() is true;
        // for example, minusOnePoint returning 4 stores 5.
        if (!plusFlag && shop.isMinusUserPoint()) {
            point++
        }

        // The point is kept as a string, and the same text_11_1 format that chargeLayout uses is
        // redrawn.
        shop.staff.pointManager.point = point.toString()
        requireView().findViewById<TextView>(R.id.point_manager_charge_text).html(getString(R.string.text_11_1, shop.staff.pointManager.point))
    }

    private fun connectStampServer(onSuccess: () -> Unit) {
        // The stamp view gets pointOperation as its token callback, so each token it yields starts
        // a point request for shop.stampId.
        requireView().findViewById<StampView>(R.id.point_manager_stamp_view).connectStampServer(onSuccess, ::pointOperation, shop.stampId)
    }

    /**
     * The backup flag is fetched only after the point post answers, and the dialog opens only
     * after that, so the progress bar covers both requests.
     */
    private fun pointOperation(token: String) {
        ProgressBar.show()
        postPointReqeust({
            getBackupFlagRequest {
                val backupFlag: Boolean = it
                ProgressBar.hidden()
                showPointDialog {
                    println("test___${backupFlag}")
                    backupDialogFlag = backupFlag
                    // Back to the shop detail: two screens, or one when a one-point shop's charge tab
                    // opened this screen straight from the detail.
                    Transition.back(context, if (shop.onePointFlag && shop.staff.pointManager.plusPointLayoutFlag) 1 else 2)
                }
            }
        }, token)
    }

    private fun showQrCodeDialog() {
        // A one-point shop's charge tab shows this screen too; there the QR asks staff to add.
        val qrCodeDialog = QrCodeDialog(if (shop.staff.pointManager.plusPointLayoutFlag) Param.QR_CODE_CHARGE else Param.QR_CODE_USE, shop)
        qrCodeDialog.onShow(childFragmentManager)
    }

    fun showPointDialog(onAgree: () -> Unit) {
        val pointDialog = PointDialog(onAgree, shop.staff.pointManager.point, shop.staff.pointManager.plusPointLayoutFlag)
        pointDialog.onShow(childFragmentManager)
    }

    private fun postPointReqeust(onResponse: () -> Unit, token: String) {
        // The path follows plusPointLayoutFlag, not the layout that was shown. A one-point shop's
        // charge tab therefore posts a plus even though it shows the use layout.
        val path = if (shop.staff.pointManager.plusPointLayoutFlag) {
            Param.POST_POINT_PLUS_PATH
        } else {
            Param.POST_POINT_MINUS_PATH
        }

        PostManagerPointReqeust(onResponse, path, context, shop.staff.pointManager.point, shop.staff.pointManager.benefitNumber, token = token)
    }

    /**
     * The caller does not use the returned request; the flag arrives only through onResponse.
     */
    private fun getBackupFlagRequest(onResponse: (flag: Boolean) -> Unit): GetBackupFlagRequest {
        return GetBackupFlagRequest(onResponse, context)
    }
}
