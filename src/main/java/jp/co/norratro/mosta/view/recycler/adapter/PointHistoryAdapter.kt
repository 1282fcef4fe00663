/*
 * Lists point history entries, using BenefitModel to show a shop or payment-method name with its
 * point value. The point text is shown as stored, without the "p" suffix that BenefitAdapter adds.
 */
package jp.co.norratro.mosta.view.recycler.adapter

import android.view.View
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.model.BenefitModel
import jp.co.norratro.mosta.view.recycler.MostaAdapter

class PointHistoryAdapter(
    private val list: List<BenefitModel>
): MostaAdapter(R.layout.item_account_load, list.size) {

    override fun onSetup(v: View, posi: Int) {
        v.item(posi)
    }

    private fun View.item(posi: Int): View {

        // 店舗名、支払い方法名
        this.findViewById<TextView>(R.id.account_load_shop_name).text = list[posi].name

        // ポイント
        this.findViewById<TextView>(R.id.account_load_point).text = list[posi].point

        return this
    }

}
