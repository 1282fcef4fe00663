/*
 * Binds history rows in one of two layouts, chosen by comparing the layoutId passed in with the
 * notice layout. Notice rows show a date, a divider and a body, and point rows also show a type
 * label. isLayout picks notice or point, and both use shared helpers to color the row and align
 * the body text. The position is the color key, so row 0 gets white text on the item background
 * color with a white line, and later rows get black text on white with a black line.
 */
package jp.co.norratro.mosta.view.recycler.adapter

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.model.NoticeModel
import jp.co.norratro.mosta.view.recycler.MostaAdapter

class HistoryDefaultAdapter(
    val layoutId: Int,
    val list: List<NoticeModel>
): MostaAdapter(layoutId, list.size) {

    override fun onSetup(v: View, posi: Int) {
        v.isLayout(posi)
    }

    /**
     * ラインのカラーを変更する
     * @param i もし０であるなら白くなる１以上は黒
     * @receiver View ラインが入る
     */
    private fun View.isLineColor (i: Int) {
        // Row 0 gets a white line, and all later rows get a black one.
        this.background = ContextCompat.getDrawable(
            this.context,
            if (i == 0) android.R.color.white
            else android.R.color.black
        )
    }

    /**
     * カラーを変更する
     * @param i もし０であるなら白くなる１以上は黒
     * @receiver TextView カラーが変わるのテキスト
     */
    private fun TextView.isColor (i: Int) {
        // Text color and background are set together, so the first row reads white on
        // item_back_ground and later rows read black on white.
        this.setTextColor(ContextCompat.getColor(this.context,
            if (i == 0) android.R.color.white
            else android.R.color.black
        ))
        this.background = ContextCompat.getDrawable(
            this.context,
            if (i == 0) R.color.item_back_ground
            else android.R.color.white
        )
    }

    /**
     * タイプをセットする
     * タイプが空でなければ表示、空なら非表示
     * @receiver TextView タイプが入るTextView
     * @param adapter アダプター
     * @param posi 位置
     */
    private fun TextView.isShowType (adapter: HistoryDefaultAdapter, posi: Int) {

        // An empty type hides the label with GONE, so it takes no space; a recycled view keeps its
        // old text, but that text is not shown.
        if (adapter.list[posi].type.count() > 0) { // 空でなければ
            this.visibility = View.VISIBLE
            this.text = adapter.list[posi].type // テキストの指定
        }
        else { // 非表示
            this.visibility = View.GONE
        }

        // Applied in both branches so a recycled label never keeps another row's colors.
        this.isColor(posi) // カラーを指定

    }

    /**
     * 本文をセットする
     * @param adapter アダプター
     * @param posi 位置
     * @param res 横方向の配置
     */
    private fun TextView.body (adapter: HistoryDefaultAdapter, posi: Int, res: Int) {
        this.isColor(posi)
        this.text = adapter.list[posi].body

        // テキストの配置指定
        this.gravity = if ((adapter.list[posi].body == this.context?.getString(R.string.text_53))
            || (adapter.list[posi].body == this.context?.getString(R.string.text_68_2))) {
            // Reached when the body matches either string resource, and with a null context
            // neither can match. Otherwise CENTER or res keeps vertical centering while LEFT or
            // RIGHT overrides the horizontal-center bit, so notice bodies align left and point
            // bodies right.
            Gravity.CENTER
        } else {
            (Gravity.CENTER or res)
        }
    }

    /**
     * アイテムのレイアウトをセットするメソッド
     * @param posi
     * @receiver View
     */
    private fun View.notice (adapter: HistoryDefaultAdapter, posi: Int) {
        // Date, line and body are all colored by position, so only row 0 takes the highlighted
        // scheme.
        this.findViewById<TextView>(R.id.item_history_notice_date).isColor(posi) // 日付
        this.findViewById<View>(R.id.item_history_notice_line).isLineColor(posi) // ライン
        this.findViewById<TextView>(R.id.item_history_notice_body).body(adapter, posi, Gravity.LEFT) // 内容
        this.findViewById<TextView>(R.id.item_history_notice_date).text = adapter.list[posi].date // 日付

    }

    /**
     * アイテムのレイアウトをセットするメソッド
     * @param posi
     * @receiver View
     */
    private fun View.point (adapter: HistoryDefaultAdapter, posi: Int) {
        this.findViewById<TextView>(R.id.item_history_point_date).isColor(posi) // 日付
        this.findViewById<View>(R.id.item_history_point_line).isLineColor(posi) // ライン
        this.findViewById<TextView>(R.id.item_history_point_type).isShowType(adapter, posi) // タイプ
        this.findViewById<TextView>(R.id.item_history_point_body).body(adapter, posi, Gravity.RIGHT) // 内容
        this.findViewById<TextView>(R.id.item_history_point_date).text = adapter.list[posi].date // 日付

    }

    /**
     * アイテムのレイアウト決め
     * @param posi インデックス
     * @return ビュー
     */
    private fun View.isLayout (posi: Int): View {

        // Any layout other than item_history_notice is treated as a point layout and must contain
        // the item_history_point views.
        if (layoutId == R.layout.item_history_notice) { // 履歴のapi通知の場合
            this.notice(this@HistoryDefaultAdapter, posi)
        } else { // 履歴のポイントの場合
            this.point(this@HistoryDefaultAdapter, posi)
        }

        return this
    }

}
