/*
 * Lists notices with sender, title and date, plus an unread badge shown only when
 * showBadgeUnreadFlag is true. onSetup sets the badge first and then the texts and the click
 * listener, which hands the row's noticeId to onClickItem.
 */
package jp.co.norratro.mosta.view.recycler.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.model.NoticeModel
import jp.co.norratro.mosta.view.recycler.MostaAdapter

class NoticeAdapter(
    val onClickItem: (String) -> Unit,
    val list: List<NoticeModel>
): MostaAdapter(R.layout.item_notice, list.size) {

    override fun onSetup(v: View, posi: Int) {
        // Both helpers return the same view, so they chain. The badge is reset on every bind and
        // uses INVISIBLE, so read rows keep the badge's space and their texts line up with unread
        // rows.
        v.isShowBadge(posi).item(posi)
    }

    /**
     * 開封していない場合フラッグを立てる
     * @param posi
     * @receiver View ビュー
     * @return ビュー
     */
    private fun View.isShowBadge (posi: Int): View {

        // 未開封ならバッジを表示
        this.findViewById<ImageView>(R.id.notice_badge).visibility =
            if (!list[posi].showBadgeUnreadFlag) View.INVISIBLE
            else View.VISIBLE

        return this

    }

    /**
     * アイテム一覧
     * @param posi
     * @receiver View ビュー
     * @return ビュー
     */
    private fun View.item (posi: Int): View {

        // 店舗名、支払い方法名
        this.findViewById<TextView>(R.id.notice_from).text = list[posi].from

        // タイトル
        this.findViewById<TextView>(R.id.notice_title).text = list[posi].title

        // 日付
        this.findViewById<TextView>(R.id.notice_date).text = list[posi].date

        // クリックリスナー
        this.setOnClickListener {
            onClickItem(list[posi].noticeId)
        }

        return this
    }

}
