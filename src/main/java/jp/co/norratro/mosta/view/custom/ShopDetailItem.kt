/*
 * A vertical row for a shop-detail screen whose separator and icon come from XML attributes at
 * construction. Callers then fill it in one of two ways. text shows HTML text, underlines it and
 * wires a click only when a listener is given, and hides the row for empty text. isShow shows a
 * fixed underlined string. The arrow and the extra margins depend on the id this row was declared
 * with in its parent layout.
 */
package jp.co.norratro.mosta.view.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Html.Companion.html

//店舗詳細の項目ごとのCustomViewの生成・動作
//カスタムクラスのコンストラクタ
class ShopDetailItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.custom_shop_detail_item, this)
        orientation = VERTICAL
        // カスタム属性を受け取る
        setup(attrs)
    }

    private fun setup(attrs: AttributeSet?): TypedArray {
        val tArray = context.obtainStyledAttributes(attrs, R.styleable.ShopDetailItem)
        // The separator becomes INVISIBLE rather than GONE, so it keeps its space; the default of
        // false leaves it visible.
        line(tArray.getBoolean(R.styleable.ShopDetailItem_detail_hidden_line, false))
        icon(tArray.getDrawable(R.styleable.ShopDetailItem_detail_icon))
        tArray.recycle()
        return tArray
    }

    /**
     * 該当項目の発動条件によってViewを表示
     */
    fun text(text: String, onClick: View.OnClickListener? = null) {
        // テキストがある時
        if (0 < text.length) {
            val view = findViewById<TextView>(R.id.detail_item_text)
            view.html(textIsUnderline(text, onClick))
            textIsArrow(this)
            textIsSetClickListener(onClick, this)
            textIsPadding(this)
        } else {
            visibility = View.GONE
        }
    }

    /**
     * 該当項目の発動条件によってViewを表示
     */
    fun isShow(show: Boolean, onClick: View.OnClickListener? = null) {
        if (show) {
            visibility = View.VISIBLE
            val view = findViewById<TextView>(R.id.detail_item_text)
            view.html("<u>${context.getString(R.string.text_10)}</u>")
            // Unlike text, the listener goes on the whole row, and a null value clears any
            // existing one.
            setOnClickListener(onClick)
        } else {
            visibility = View.GONE
        }
    }

    /**
     * セパレーターの表示の切り替え
     */
    private fun line(hiddenFlag: Boolean) {
        if (hiddenFlag) {
            findViewById<View>(R.id.line).visibility = View.INVISIBLE
        }
    }

    /**
     * アイコンの設定
     */
    private fun icon(drawable: Drawable?) {
        findViewById<View>(R.id.detail_item_icon).background = drawable
    }

    /**
     * アンダーラインの付与
     */
    private fun textIsUnderline(text: String, onClick: View.OnClickListener?): String = if (onClick != null) {
        "<u>$text</u>"
    } else text

    /**
     * クリックイベントの設定
     */
    private fun textIsSetClickListener(onClick: View.OnClickListener?, view: View) = onClick?.let {
        view.setOnClickListener(it)
    }

    /**
     * 右矢印の表示/非表示
     */
    private fun textIsArrow(view: View) = with(view) {
        // findViewById checks a view's own id before its children, so these comparisons are true
        // only when this row itself carries the map, tel or web id.
        findViewById<View>(R.id.detail_item_arrow).visibility = if (view == findViewById<View>(R.id.shop_detail_map)
                || view == findViewById<View>(R.id.shop_detail_tel)
                || view == findViewById<View>(R.id.shop_detail_web)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Paddingの設定
     *
     * @param view
     */
    private fun textIsPadding(view: View) {
        if (view == findViewById<View>(R.id.shop_detail_point)) {
            // setMargins takes pixels, so the icon moves down 16 while the text layout moves up
            // 16; this happens only for the row with the point id.
            findViewById<View>(R.id.detail_item_icon).setMargin(0, 16, 0, 0)
            findViewById<LinearLayout>(R.id.detail_item_layout).setMargin(0, -16, 0, 0)
        }
    }

    /**
     * マージンの設定
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    private fun View.setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        // The cast throws if the parent's layout params are not MarginLayoutParams; reassigning
        // layoutParams makes the view lay out again.
        val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.setMargins(left, top, right, bottom)
        layoutParams = marginLayoutParams
    }
}
