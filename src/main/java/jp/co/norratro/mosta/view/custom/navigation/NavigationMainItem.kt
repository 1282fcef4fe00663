/*
 * Builds one tab of the main bar from an inflated layout and reads its icon from the
 * NavigationItem styleable attributes at construction. After that, the bar changes the badge
 * visibility and the icon tint through the public badge and active calls.
 */
package jp.co.norratro.mosta.view.custom.navigation

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Color.Companion.color

class NavigationMainItem @JvmOverloads constructor(context: Context, style: AttributeSet? = null) : FrameLayout(context, style) {

    init {
        inflate(context,R.layout.custom_navigation_main_item,this)
        setup(style)
    }

    private fun setup(style: AttributeSet?): TypedArray {
        // The icon is null when the attribute is not set, which leaves the image empty.
        val array = context.obtainStyledAttributes(style,R.styleable.NavigationItem)
        this.icon(array.getDrawable(R.styleable.NavigationItem_navigation_item_icon))

        // The array is recycled right after its single read, so the array returned below must not
        // be read.
        array.recycle()

        return array
    }

    private fun icon(icon: Drawable?){
        val imageView = findViewById<ImageView>(R.id.icon)
        imageView.setImageDrawable(icon)
    }

    fun badge(showFlag: Boolean){
        val badgeView = findViewById<TextView>(R.id.badge)
        // INVISIBLE rather than GONE keeps the badge's space in the layout while it is hidden.
        badgeView.visibility = if (showFlag) View.VISIBLE else View.INVISIBLE
    }

    fun active(activeFlag: Boolean){
        val imageView = findViewById<ImageView>(R.id.icon)
        // The active tint is R.color.app_main; the inactive state passes null to the color
        // extension.
        imageView.color(if(activeFlag) R.color.app_main else null)
    }

}
