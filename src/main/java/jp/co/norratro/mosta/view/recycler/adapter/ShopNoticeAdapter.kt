/*
 * Fills each item_shop_notice row with the date and body of the NoticeModel at that position; rows
 * get no click handling.
 */
package jp.co.norratro.mosta.view.recycler.adapter

import android.view.View
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.model.NoticeModel
import jp.co.norratro.mosta.view.recycler.MostaAdapter

class ShopNoticeAdapter(private val list: List<NoticeModel>
) : MostaAdapter(R.layout.item_shop_notice, list.size) {

    override fun onSetup(v: View, posi: Int) {
        item(v, posi)
    }

    /**
     * Both fields are written on every bind, so a reused row never keeps an earlier notice's text.
     */
    private fun item(v: View, posi: Int) : View {
        v.findViewById<TextView>(R.id.shop_notice_date).text = list[posi].date
        v.findViewById<TextView>(R.id.shop_notice_body).text = list[posi].body
        return v
    }
}
