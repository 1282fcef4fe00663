/*
 * A FrameLayout whose height can be tied to the screen width through a ratio XML attribute. init
 * reads the attribute once and maps it to one of two constants. onMeasure lets FrameLayout measure
 * normally and then, for POINT_LIST, overrides the height. The constants act as mode markers
 * compared by value, so isRatio, isMeasure and the two constants must change together.
 */
package jp.co.norratro.mosta.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Device

internal const val POINT_LIST = 6.25
/**
 * Serves only as a marker: isMeasure matches it and never divides by it.
 */
internal const val IMPRINT_STAMP = 0.0

class RatioFrameLayout @JvmOverloads constructor (
    context: Context , style: AttributeSet? = null
):FrameLayout(context, style) {
    private var ratio: Double? = null

    init {
        setup(style)
    }

    /**
     * ======================================================================
     * # プライベート関数
     * ======================================================================
     */
    /**
     * ======================================================================
     * ## style属性設定
     * ======================================================================
     */
    private fun setup(attrs: AttributeSet?)= context.obtainStyledAttributes(
        attrs, R.styleable.RatioFrameLayout
    ).also {
        // An absent attribute reads as 0 and so selects POINT_LIST; any other integer selects
        // IMPRINT_STAMP.
        ratio = isRatio(it.getInt(R.styleable.RatioFrameLayout_ratio, 0))
        // The TypedArray must be recycled once it has been read.
        it.recycle()
    }

    private fun isMeasure() = ratio?.also { r ->
        when(r) {
            POINT_LIST -> {
                // The height follows the display width, not this view's own measured width. On a
                // 1080-pixel display it is 1080 / 6.25 = 172.8, truncated to 172.
                setMeasuredDimension(
                    measuredWidth,
                    (Device.device.displayWidht / r).toInt()
                )
            }
            // Re-stores the dimensions FrameLayout just measured, so this mode leaves the size
            // unchanged.
            IMPRINT_STAMP -> setMeasuredDimension(measuredWidth, measuredHeight)
        }
    }

    /**
     * ======================================================================
     * # オーバーライド関数
     * ======================================================================
     */
    /**
     * ======================================================================
     * ## オーバーライド
     * ======================================================================
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        isMeasure()
    }

    /**
     * ======================================================================
     * # その他
     * ======================================================================
     */
    /**
     * ======================================================================
     * ## ratio属性設定
     * ======================================================================
     */
    private fun isRatio(number: Int) = when(number) {
        0 -> POINT_LIST
        else -> IMPRINT_STAMP
    }
}
