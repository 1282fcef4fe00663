/*
 * Fetches a store's notice list and only then shows the dialog that lists it. onShow puts up the
 * progress bar, and the request callback stores the list in shopNoticeList, hides the bar and then
 * calls the base onShow. onSetup hands the stored list to a ShopNoticeAdapter on the RecyclerView
 * and makes the close button dismiss the dialog.
 */
package jp.co.norratro.mosta.view.dialog

import android.content.Context
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetShopNoticeListRequest
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.model.NoticeModel
import jp.co.norratro.mosta.view.recycler.adapter.ShopNoticeAdapter

// お知らせダイアログ
class ShopNoticeDialog : MostaDialog(R.layout.dialog_shop_notice, R.style.FadeInOutAnim, true) {
    /**
     * The callback replaces this reference rather than adding to it, so an adapter built before
     * the callback runs keeps the old empty list.
     */
    private var shopNoticeList: List<NoticeModel> = arrayListOf()

    fun onShow(context: Context?, fragmentManager: FragmentManager, shopId: String) {
        ProgressBar.show()
        // The base onShow runs inside the callback, so the dialog is shown only after the list has
        // been stored.
        this.getShopNoticeListRequest({
            ProgressBar.hidden()
            super.onShow(fragmentManager)
        }, shopId, context)
    }

    override fun onSetup() {
        this.shopNoticeList()
        this.closseButton()
    }

    // お知らせ一覧 (レイアウト設定)
    private fun shopNoticeList(): RecyclerView {
        return this.view!!.findViewById<RecyclerView>(R.id.shop_notice_list).apply {
            // The label is needed because inside apply, this is the RecyclerView.
            this.adapter = ShopNoticeAdapter(this@ShopNoticeDialog.shopNoticeList)
        }
    }

    // 閉じるボタン (イベント設定)
    private fun closseButton() {
        this.view!!.findViewById<FrameLayout>(R.id.shop_notice_closse_button)
            .setOnClickListener {
                this.dismiss()
            }
    }

    // お知らせ一覧情報取得 (リセット)
    private fun getShopNoticeListRequest(onResponse: () -> Unit, id: String, context: Context?): GetShopNoticeListRequest {
        // Only the list is kept. It is stored before onResponse runs, so the show step that
        // follows sees the new list.
        return GetShopNoticeListRequest({ list ->
            this.shopNoticeList = list
            onResponse()
        }, id, context)
    }

}
