/*
 * Shows benefits with their point cost and name, and lets a row be chosen only when the user's
 * point total covers its cost. onSetup fills the texts first, then isActive recolors the point
 * badge and sets the click listener, which hands the chosen BenefitModel to onClickItem only for
 * affordable rows.
 */
package jp.co.norratro.mosta.view.recycler.adapter

import android.view.View
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Compat.Companion.drawable
import jp.co.norratro.mosta.view.model.BenefitModel
import jp.co.norratro.mosta.view.recycler.MostaAdapter

class BenefitAdapter(
    val onClickItem: (BenefitModel) -> Unit,
    val list: List<BenefitModel>,
    private val point: String
): MostaAdapter(R.layout.item_benefit, list.size) {

    override fun onSetup(v: View, posi: Int) {
        v.item(posi)
            .isActive(posi)
    }

    private fun View.item (posi: Int): View {

        // ポイント
        this.findViewById<TextView>(R.id.benefit_list_point).text = "${list[posi].point}p"

        // タイトル
        this.findViewById<TextView>(R.id.benefit_list_name).text = list[posi].name

        return this

    }

    private fun View.isActive (posi: Int): View {

        // Both point strings must hold integer text or toInt throws; with point "120", a cost of
        // "100" is active and a cost of "150" is not.
        val isActive = point.toInt() >= list[posi].point.toInt()

        // ポイントを表示しているview
        val pointV = this.findViewById<TextView>(R.id.benefit_list_point)

        // ポイントの背景色を変えること
        pointV.background = this.context.drawable(
            if (isActive) R.drawable.border_09
            else R.drawable.border_08
        )

        // イベントを発火させるためのリスナー
        this.setOnClickListener {
            // Taps on inactive rows do nothing, yet the listener is still replaced on every bind,
            // so a recycled view never keeps another row's callback.
            if (isActive) onClickItem(list[posi])
        }

        return this
    }

}
