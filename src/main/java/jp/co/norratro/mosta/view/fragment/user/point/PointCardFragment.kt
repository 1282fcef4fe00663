/*
 * Displays a shop's point card in one of two layouts, chosen by the title resource passed to
 * onShow. With text_14 the card shows total points, the period and member-number frame, and panels
 * that cannot be tapped. With any other tag it shows the shop's conditions, a QR button and
 * clickable panels. onSetup fills the ID, number, name, period and point fields, then sets up the
 * rank, the QR visibility and the panel list. Tapping a panel stores its number in
 * shop.staff.pointManager.point, then either offers to add a panel or opens PointManagerFragment.
 */
package jp.co.norratro.mosta.view.fragment.user.point

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.tool.Compat.Companion.drawable
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.QrCodeButton
import jp.co.norratro.mosta.view.dialog.ConfirmDialog
import jp.co.norratro.mosta.view.dialog.QrCodeDialog
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.model.ShopModel
import jp.co.norratro.mosta.view.recycler.adapter.PointAdapter

class PointCardFragment: MostaFragment(R.layout.fragment_point_card) {
    /**
     * True only for the text_14 layout; set in onShow and read by isExplanation, isShowQrButton
     * and pointList.
     */
    private var layoutFlag: Boolean = false

    fun onShow(shop: ShopModel, tag: Int, context: Context?, restoreFlag: Boolean = false) {
        hiddenNavigationBar()
        // For example, tag R.string.text_14 gives true and R.string.text_12 gives false.
        layoutFlag = tag == R.string.text_14
        this.shop = shop  // ストア設定
        onShow(context, R.id.activity_main_container_top, context?.getString(tag), restoreFlag = restoreFlag)
    }

    override fun onRestore() {
        // 復元処理
        getRestoreRequest {
            // 遷移
            onShow(shop, isTag(), context,true)
        }
    }

    /**
     * Runs on the activity's UI thread, so nothing is set up when the fragment has no activity.
     */
    override fun onSetup() = activity?.runOnUiThread {
        // 店舗情報の取得
        val store = shop
        val pointCard = store.pointCard

        // ポイント説明文の取得
        isExplanation()
        // ランクの取得
        isShowRank()

        // AshikaradaID
        requireView().findViewById<TextView>(R.id.point_card_ashikarada_id).text = store.ashikaradaId
        // 店舗の会員番号
        requireView().findViewById<TextView>(R.id.point_card_number).text = pointCard.number
        // 店舗のポイント名
        requireView().findViewById<TextView>(R.id.point_card_name).text = pointCard.name
        // 有効期限
        requireView().findViewById<TextView>(R.id.point_card_period).text = pointCard.period
        // 現在のポイント
        requireView().findViewById<TextView>(R.id.point_card_score).text = store.point

        // QRボタンの表示
        isShowQrButton()

        // ポイントパネルリスト
        pointList()
    }

    private fun isExplanation() {
        // ポイント説明
        val explanation = requireView().findViewById<TextView>(R.id.point_card_explanation)
        explanation.text = if (layoutFlag) {
            getString(R.string.text_142, shop.pointCard.totalPoint)
        } else {
            shop.conditions
        }
    }

    private fun isShowRank() = requireView().findViewById<View>(R.id.point_card_rank).apply {
        // A rank of 0 hides the rank view; any other rank is passed to context.drawable to set the
        // background.
        if (shop.pointCard.rank == 0) {
            visibility = View.GONE
        } else {
            background = context.drawable(shop.pointCard.rank)
        }
    }

    /**
     * The first value is the QR button's visibility and the second is the period frame's, so
     * exactly one of the two is visible.
     */
    private fun isShowQrButton() = (if (layoutFlag) {
        Pair(View.GONE, View.VISIBLE)
    } else {
        Pair(View.VISIBLE, View.GONE)
    }).also {
        // QRボタン
        requireView().findViewById<QrCodeButton>(R.id.point_card_qr_button).visibility = it.first
        // 有効期限と会員番号の表示
        requireView().findViewById<FrameLayout>(R.id.point_card_period_layout).visibility = it.second
        // QRボタン クリックイベントの設定
        requireView().findViewById<QrCodeButton>(R.id.point_card_qr_button).setOnClickListener {
            // QRコードダイアログの表示
            showQrCodeDialog()
        }
    }

    private fun pointList(): RecyclerView = requireView().findViewById<RecyclerView>(R.id.point_card_list).also {
        // layoutFlagがtrueの場合はパネルのクリックを無効にする
        it.adapter = PointAdapter(if (layoutFlag) null else { i, number ->
            shop.staff.pointManager.point = number
            // A panel whose index is a multiple of the panel count offers to add a panel. With 3
            // panels, indexes 0, 3 and 6 take this branch, and 1 or 2 open the PIN screen.
            if (i % shop.pointCard.pointPanelList.size == 0) {
                // 追加ダイアログ
                showAddDialog(number.toInt())
            } else {
                // Pin画面へ遷移
                PointManagerFragment().also { fragment ->
                    fragment.onShow(shop, R.string.text_12, it.context)
                }
            }
        }, shop.pointCard.pointPanelList as MutableList)
        // 最後のポイントパネルまでスクロールしておく
        it.scrollToPosition(shop.pointCard.pointPanelList.size - 1)
    }

    /**
     * Shows the QR dialog as a child of this fragment, with Param.QR_CODE_CHARGE and the current
     * shop.
     */
    private fun showQrCodeDialog() = QrCodeDialog(Param.QR_CODE_CHARGE, shop).also {
        it.onShow(childFragmentManager)
    }

    /**
     * The first callback adds a panel for number and rebuilds the list, and the second opens
     * PointManagerFragment. A cancel button is also shown, and the message text is empty.
     */
    internal fun showAddDialog(number: Int) = ConfirmDialog(
        getString(R.string.dialog_text_23),
        "",
        {
            // Nothing is added unless the list's adapter is a PointAdapter.
            val adapter = requireView().findViewById<RecyclerView>(R.id.point_card_list).adapter
            (adapter as? PointAdapter)?.also {
                activity?.runOnUiThread {
                    // 取得中を表示
                    ProgressBar.show()
                    it.addPanel(number)
                    // Builds a fresh adapter from shop.pointCard.pointPanelList and scrolls to the
                    // last entry after the panel is added.
                    pointList()
                    // 完了を表示
                    ProgressBar.hidden()
                }
            }
        },
        {
            // Pin画面へ遷移
            PointManagerFragment().also { fragment ->
                fragment.onShow(shop, R.string.text_12, context)
            }
        },
        showCancelButtonFlag = true
    ).also {
        it.onShow(childFragmentManager)
    }
}
