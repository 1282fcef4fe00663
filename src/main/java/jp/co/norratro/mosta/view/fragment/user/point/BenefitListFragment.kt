/*
 * Shows a shop's current points, their expiry and a list of benefits, and passes a chosen benefit
 * to PointManagerFragment. onShow stores the shop and navigates into the top container. onSetup
 * then fills the point text, the period and the benefit RecyclerView on the UI thread. Choosing a
 * benefit copies its number, name and point cost into shop.staff.pointManager, sets reloadFlag and
 * opens PointManagerFragment with the same shop. A restore goes through onReload, which shows the
 * progress bar while getRestoreRequest runs and navigates again when it completes.
 */
package jp.co.norratro.mosta.view.fragment.user.point

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Html.Companion.html
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.model.BenefitModel
import jp.co.norratro.mosta.view.model.ShopModel
import jp.co.norratro.mosta.view.recycler.adapter.BenefitAdapter

class BenefitListFragment: MostaFragment(R.layout.fragment_benefit_list) {
    /**
     * Stores the shop before the inherited onShow call, so the shop is already set when navigation
     * starts.
     */
    fun onShow(shop: ShopModel, context: Context?, restoreFlag: Boolean = false) {
        // ナビゲーションバーの非表示化
        hiddenNavigationBar()
        // ストアの設定
        this.shop = shop
        // 遷移
        onShow(context, R.id.activity_main_container_top, context?.getString(R.string.text_13), restoreFlag = restoreFlag)
    }

    override fun onRestore() {
        // Sends a restore through onReload with restoreFlag true, which is carried on to the
        // onShow call made after the restore request.
        onReload(restoreFlag = true)
    }

    override fun onReload(path: String?, id: String?, restoreFlag: Boolean, context: Context?) {
        // 取得中を表示
        ProgressBar.show()

        // 復元処理
        getRestoreRequest {
            // 完了を表示
            ProgressBar.hidden()
            // 遷移
            onShow(context, R.id.activity_main_container_top, context?.getString(R.string.text_13), restoreFlag = restoreFlag)
        }
    }

    /**
     * Runs on the activity's UI thread; if the fragment has no activity, nothing is set up.
     */
    override fun onSetup() = activity?.runOnUiThread {
        // ストアの取得
        val store = shop
        // 現在のポイントを表示
        val point: TextView = requireView().findViewById(R.id.benefit_list_point)
        // The formatted text is rendered with html, so markup in text_11_1 takes effect.
        val pointText = getString(R.string.text_11_1, store.point)
        point.html(pointText)
        // 有効期限の表示
        val expireDate: TextView = requireView().findViewById(R.id.benefit_list_period)
        expireDate.text = getString(R.string.text_16_2, store.pointCard.period)
        // 特典リストの表示
        benefitList()
    }

    private fun benefitList() {
        // 特典リストRecyclerViewの取得
        val list: RecyclerView = requireView().findViewById(R.id.benefit_list)
        // The adapter receives the shop's benefit list and its current point value.
        list.adapter = BenefitAdapter({ benefit: BenefitModel ->
            // 選択された特典を一時保存
            shop.staff.pointManager.benefitNumber = benefit.number
            shop.staff.pointManager.benefitName = benefit.name
            shop.staff.pointManager.point = benefit.point
            // 画面更新に変更
            reloadFlag = true
            // Pin画面へ遷移
            PointManagerFragment().also { fragment ->
                fragment.onShow(shop, R.string.text_13, context)
            }
        }, shop.benefitList, shop.point)
    }
}
