/*
 * Context extensions that resolve colors and drawables through ContextCompat, and Color uses them
 * via with(Compat).
 */
package jp.co.norratro.mosta.tool

import android.content.Context
import androidx.core.content.ContextCompat

class Compat {
    companion object {
        fun Context.color(id: Int) = ContextCompat.getColor(this, id)
        fun Context.drawable(id: Int) = ContextCompat.getDrawable(this, id)
    }
}
