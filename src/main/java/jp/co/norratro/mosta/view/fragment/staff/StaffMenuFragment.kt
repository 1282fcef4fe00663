package jp.co.norratro.mosta.view.fragment.staff

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.get.GetAdminUnreadFlagRequest
import jp.co.norratro.mosta.tool.Permission
import jp.co.norratro.mosta.tool.Transition
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.dialog.QRCodeReaderDialog
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.fragment.staff.admin.StaffAdminNoticeListFragment
import jp.co.norratro.mosta.view.fragment.staff.push.StaffPushMenuFragment
import jp.co.norratro.mosta.view.model.ShopModel

class StaffMenuFragment : MostaFragment(R.layout.fragment_staff_menu) {

    fun onShow(shop: ShopModel, context: Context?, restoreFlag: Boolean = false) {
        ProgressBar.show()
        getShopDetailRequest({
            getAdminUnreadFlagRequest({
                ProgressBar.hidden()
                this@StaffMenuFragment.shop.staff.adminUnreadFlag = it
                // 本部限定メニュー
                this@StaffMenuFragment.shop.staff.managerMenuUseFlag = shop.staff.managerMenuUseFlag
                // プッシュ通信メニュー
                this@StaffMenuFragment.shop.staff.pushMenuUseFlag = shop.staff.pushMenuUseFlag
                onShow(context, R.id.activity_main_container_top, context?.getString(R.string.text_52), restoreFlag = restoreFlag)
            }, context)

        }, Param.GET_SHOP_DETAIL_ID_PATH, shop.id, context)
    }

    override fun onRestore() {
        onShow(shop, context, true)
    }

    override fun onReload(path: String?, id: String?, restoreFlag: Boolean, context: Context?) {
        onShow(shop, context)
    }

    override fun onSetup() = activity?.runOnUiThread {
        isLayout()
        button()
        isShowAdminUnreadBadge()
        isShowQrReaderDialog()
    }

    private fun isLayout() {
        requireView().findViewById<LinearLayout>(R.id.staff_menu_push_layout).visibility =
            if (shop.staff.pushMenuUseFlag) View.VISIBLE else View.GONE

        requireView().findViewById<LinearLayout>(R.id.staff_menu_manager_layout).visibility =
            if (shop.staff.managerMenuUseFlag) View.VISIBLE else View.GONE
    }

    private fun button() {

        // QRコード
        // ポイント操作
        requireView().findViewById<FrameLayout>(R.id.staff_menu_qr_code_button).setOnClickListener {
            StaffQrCodeFragment().onShow(shop, context)
        }

        // QR読取
        requireView().findViewById<FrameLayout>(R.id.staff_menu_qr_reader_button).setOnClickListener {
            shop.staff.showQrReaderDialogFlag = false
            showQrReaderDialog()
        }

        // チャージ
        requireView().findViewById<FrameLayout>(R.id.staff_menu_charge_button).setOnClickListener {
            StaffPointManagerFragment().onShow(shop, context, getString(R.string.text_43))
        }

        // 景品利用
        requireView().findViewById<FrameLayout>(R.id.staff_menu_use_button).setOnClickListener {
            StaffPointManagerFragment().onShow(shop, context, getString(R.string.text_44))
        }

        // ログアウト
        requireView().findViewById<FrameLayout>(R.id.staff_menu_logout_button).setOnClickListener {
            Transition.back(context, 1)
        }

        // プッシュ通信
        requireView().findViewById<FrameLayout>(R.id.staff_menu_push_button).setOnClickListener {
            StaffPushMenuFragment().onShow(context)
        }

        // 店舗お知らせ
        requireView().findViewById<FrameLayout>(R.id.staff_menu_notice_button).setOnClickListener {
            StaffNoticeFragment().onShow(context)
        }

        // 店舗情報
        requireView().findViewById<FrameLayout>(R.id.staff_menu_info_button).setOnClickListener {
            // 戻った時に再描画する
            reloadFlag = true
            StaffShopInfoFragment().onShow(context)
        }

        // 利用規約
        requireView().findViewById<FrameLayout>(R.id.staff_menu_terms_button).setOnClickListener {
            StaffTermsFragment().onShow(shop.id, context)
        }

        // メニュー - 本部管理機能
        requireView().findViewById<FrameLayout>(R.id.staff_menu_manager_button).setOnClickListener {
            Transition.app(requireView().findViewById<FrameLayout>(R.id.staff_menu_manager_button).context, "https://app.example/login")
        }

        // メニュー - 本部からのお知らせ
        requireView().findViewById<FrameLayout>(R.id.staff_menu_admin_button).setOnClickListener {
            requireView().findViewById<View>(R.id.staff_admin_unread_badge)
            reloadFlag = true
            StaffAdminNoticeListFragment().onShow(context)
        }

        // スタンプサービス未対応端末
        requireView().findViewById<FrameLayout>(R.id.staff_menu_not_stamp_button).setOnClickListener {
            Transition.app(requireView().findViewById<FrameLayout>(R.id.staff_menu_not_stamp_button).context, "http://docs.google.com/viewer?url=https://app.example/pdf/unsupported_devices_list.pdf")
        }
    }

    private fun isShowAdminUnreadBadge() {
        requireView().findViewById<View>(R.id.staff_admin_unread_badge).visibility = if (shop.staff.adminUnreadFlag) View.VISIBLE else View.INVISIBLE
    }

    fun showQrReaderDialog() {
        QRCodeReaderDialog { id, point, benefitNumber ->
            if (point.isEmpty()) return@QRCodeReaderDialog
            shop.staff.showQrReaderDialogFlag = true
            if (benefitNumber.isEmpty()) {
                // チャージ
                shop.staff.pointManager.ashikaradaId = id
                StaffPointManagerFragment().onShow(shop, context, getString(R.string.text_43))
            } else {
                // 景品利用
                shop.staff.pointManager.ashikaradaId = id
                shop.staff.pointManager.point = point
                shop.staff.pointManager.benefitNumber = (benefitNumber.toInt() - 1).toString()
                StaffPointManagerFragment().onShow(shop, context, getString(R.string.text_44))
            }
        }.onShow(context, childFragmentManager, Permission.REQUEST_CODE_CAMERA_STAFF_QR_READER)
    }

    private fun isShowQrReaderDialog() {
        if (shop.staff.showQrReaderDialogFlag) {
            requireView().findViewById<FrameLayout>(R.id.staff_menu_qr_reader_button).performClick()
        }
    }

    // region Api =================================================================

    private fun getAdminUnreadFlagRequest(onResponse: (Boolean) -> Unit, context: Context?) = GetAdminUnreadFlagRequest(onResponse, context)

    // endregion
}
