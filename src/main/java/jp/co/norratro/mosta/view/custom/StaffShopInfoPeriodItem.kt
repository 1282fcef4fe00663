/*
 * A vertical period picker with three option buttons and an optional day row. setup uses
 * period.first to decide whether the day row appears and to highlight the button whose label
 * equals it. It also makes each button report its own label to the callback. active can be called
 * again later to move the highlight, restyling all three buttons in one pass.
 */
package jp.co.norratro.mosta.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import jp.co.norratro.mosta.R

//店舗情報の期間項目のCustomViewの生成・動作
class StaffShopInfoPeriodItem : LinearLayout {
    //カスタムクラスのコンストラクタ
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Filled in init from the inflated layout, so it holds the indefinitely, start and last
     * buttons in that order.
     */
    private var buttonList: List<TextView> = mutableListOf()

    init {
        inflate(context, R.layout.custom_staff_shop_info_period, this)
        orientation = VERTICAL
        setupButtonList()
    }

    /**
     * ボタンリストのセットアップ
     */
    private fun setupButtonList() {
        buttonList = mutableListOf(
            findViewById(R.id.staff_shop_info_piriod_indefinitely),
            findViewById(R.id.staff_shop_info_piriod_start),
            findViewById(R.id.staff_shop_info_piriod_last)
        )
    }

    /**
     * 日にちのレイアウトの表示をするかどうかを判定
     */
    private fun setupIsShowDayLayout(period: Pair<String, String>, view: StaffShopInfoPeriodItem, function: (String) -> Unit) {
        // The day row is hidden only when period.first equals the text_147 string. Any other label
        // shows the row, with period.first and period.second formatted into text_150 and text_151.
        if (context.getString(R.string.text_147) != period.first) {
            view.findViewById<LinearLayout>(R.id.staff_shop_info_piriod_day_layout).visibility = View.VISIBLE
            // 何日後か
            view.findViewById<TextView>(R.id.staff_shop_info_piriod_day_title).text = context.getString(R.string.text_150, period.first)
            // 日にち
            view.findViewById<TextView>(R.id.staff_shop_info_piriod_day_text).text = context.getString(R.string.text_151, period.second)
            // Tapping the date reports period.first rather than the date, so the callback receives
            // the same kind of label the buttons send.
            view.findViewById<TextView>(R.id.staff_shop_info_piriod_day_text).setOnClickListener { _ -> function(period.first) }
        } else {
            view.findViewById<LinearLayout>(R.id.staff_shop_info_piriod_day_layout).visibility = View.GONE
        }
    }

    /**
     * セットアップ
     */
    fun setup(onClickItem: (String) -> Unit, period: Pair<String, String>) {
        // 日にちのレイアウトの表示をするかどうかを判定
        setupIsShowDayLayout(period, this@StaffShopInfoPeriodItem, onClickItem)
        active(period.first)
        buttonList.forEach { view ->
            view.setOnClickListener { onClickItem.invoke(view.text.toString()) }
        }
    }

    /**
     * 非アクティブに色を適用
     */
    private fun applyInActiveColor(view: TextView) {
        view.setTextColor(ContextCompat.getColor(view.context, R.color.app_main))
        view.background = null
    }

    /**
     * アクティブに色を適用
     */
    private fun applyActiveColor(view: TextView) {
        view.setTextColor(ContextCompat.getColor(view.context, android.R.color.white))
        view.background = ContextCompat.getDrawable(view.context, R.drawable.border_16)
    }

    /**
     * アクティブの適用
     */
    private fun applyActive(view: TextView, label: String) {
        // Compares the displayed text with the label by equality. Example: a label matching the
        // start button's text turns that button white on border_16, while the other two get
        // app_main text and no background.
        if (view.text == label) {
            applyActiveColor(view)
        } else {
            applyInActiveColor(view)
        }
    }

    /**
     * 色の変更
     */
    fun active(label: String) = with(buttonList) {
        forEach { view ->
            applyActive(view, label)
        }
    }

}
