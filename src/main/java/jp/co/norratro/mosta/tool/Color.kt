/*
 * Tints an ImageView from a color resource id through Compat. A null id clears any filter. SRC_IN
 * colors the non-transparent pixels and keeps the image's alpha.
 */
package jp.co.norratro.mosta.tool

import android.graphics.PorterDuff
import android.widget.ImageView

// 色指定ライブラリ
class Color {
    companion object {
        fun ImageView.color(id: Int?) {
            when (id) {
                null -> clearColorFilter()
                else -> {
                    with(Compat) {
                        setColorFilter(context.color(id), PorterDuff.Mode.SRC_IN)
                    }

                }
            }
        }
    }
}
