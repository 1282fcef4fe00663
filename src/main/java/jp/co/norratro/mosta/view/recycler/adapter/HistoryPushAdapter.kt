/*
 * Lists pushed notifications with a title and date, hides the divider under the last row through
 * isHiddenBottomLine, and passes the row's noticeId to onClickItem when the row is tapped.
 */
package jp.co.norratro.mosta.view.recycler.adapter

import android.view.View
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.model.NoticeModel
import jp.co.norratro.mosta.view.recycler.MostaAdapter

class HistoryPushAdapter(
    private val onClickItem: (String) -> Unit,
    val list: List<NoticeModel>
): MostaAdapter(R.layout.item_history_push, list.size) {

    override fun onSetup(v: View, posi: Int) {
        v.item(posi)
        // Set on every bind so a recycled view calls back with its current row's id.
        v.setOnClickListener { onClickItem(list[posi].noticeId) }
    }

    private fun View.item(posi: Int): View {

        // タイトル
        this.findViewById<TextView>(R.id.item_history_push_title).text = list[posi].title

        // 日付
        this.findViewById<TextView>(R.id.item_history_push_date).text = list[posi].date

        // ビューライン
        isHiddenBottomLine(posi ,this.findViewById(R.id.item_history_push_line))

        return this
    }

}
