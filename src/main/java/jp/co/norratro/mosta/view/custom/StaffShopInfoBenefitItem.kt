/*
 * A vertical item that shows a title, a point value and a fixture name from a Triple, in that
 * order. It forwards taps on the point frame and the name frame to two separate callbacks. setup
 * must be called after construction, since inflation only builds empty views.
 */
package jp.co.norratro.mosta.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.norratro.mosta.R

//店舗情報の特典項目のCustomViewの生成・動作
class StaffShopInfoBenefitItem : LinearLayout {
    //カスタムクラスのコンストラクタ
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        inflate(context, R.layout.custom_staff_shop_info_benefit, this)
        orientation = VERTICAL
    }

    /**
     * セットアップ
     */
    fun setup(onClickPoint: () -> Unit, onClickName: () -> Unit, value: Triple<String, String, String>) = with(value) {
        // タイトル
        findViewById<TextView>(R.id.staff_shop_info_benefit_title).text = first
        // ポイント
        findViewById<TextView>(R.id.staff_shop_info_benefit_point_text).text = second
        // 什器名
        findViewById<TextView>(R.id.staff_shop_info_benefit_name_text).text = third
        // ポイントボタンを押下時
        findViewById<FrameLayout>(R.id.staff_shop_info_benefit_point).setOnClickListener {
            // Calling setup again replaces the previous listeners on both frames.
            onClickPoint.invoke()
        }
        // 什器名ボタンを押下時
        findViewById<FrameLayout>(R.id.staff_shop_info_benefit_name).setOnClickListener {
            onClickName.invoke()
        }
    }
}
