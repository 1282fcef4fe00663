/*
 * Binds each NoticeModel in list to an item_staff_operation_notice row. The row shows a badge for
 * unread notices, the title and the date, and a tap reports the notice's noticeId to onClickItem.
 */
package jp.co.norratro.mosta.view.recycler.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.model.NoticeModel
import jp.co.norratro.mosta.view.recycler.MostaAdapter

class StaffOperationNoticeAdapter(val onClickItem: (String) -> Unit,
                                  val list: List<NoticeModel>
) : MostaAdapter(R.layout.item_staff_operation_notice, list.size) {
    override fun onSetup(v: View, posi: Int) {
        isShowBadge(v, posi)
        item(v, posi)
    }

    private fun isShowBadge(v: View, posi: Int) {
        // INVISIBLE rather than GONE, so the row keeps the badge's space whether the notice is
        // read or not.
        v.findViewById<ImageView>(R.id.staff_operation_notice_badge).visibility =
            if (list[posi].showBadgeUnreadFlag) View.VISIBLE else View.INVISIBLE
    }

    private fun item(v: View, posi: Int) : View {
        v.findViewById<TextView>(R.id.staff_operation_notice_title).text = list[posi].title
        v.findViewById<TextView>(R.id.staff_operation_notice_date).text = list[posi].date
        v.setOnClickListener {
            onClickItem(list[posi].noticeId)
        }
        return v
    }
}
