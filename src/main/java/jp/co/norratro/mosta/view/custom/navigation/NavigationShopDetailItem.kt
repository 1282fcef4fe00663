/*
 * Displays one navigation icon, taken from the navigation_item_icon attribute of the
 * NavigationItem styleable when the item is built from XML.
 */
package jp.co.norratro.mosta.view.custom.navigation

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import jp.co.norratro.mosta.R

class NavigationShopDetailItem @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

  init {
    inflate(context, R.layout.custom_navigation_shop_detail_item, this)

    setup(attrs)
  }

  /**
   * Reads the icon, sets it and recycles the array. A missing attribute yields null, which clears
   * the image, and the returned array is already recycled.
   */
  private fun setup(attrs: AttributeSet?): TypedArray {
    return context.obtainStyledAttributes(attrs, R.styleable.NavigationItem).apply {
      icon(getDrawable(R.styleable.NavigationItem_navigation_item_icon))

      recycle()
    }
  }

  private fun icon(icon: Drawable?) {
    findViewById<ImageView>(R.id.icon).setImageDrawable(icon)
  }

}
