/*
 * View extensions that set a view's width and height from dp values, converting them to pixels
 * with the screen density. The view must already have layout params, and writing them back makes
 * it lay out again.
 */
package jp.co.norratro.mosta.tool

import android.content.Context
import android.view.View

class Resize {

    companion object {

        fun View.resize(square: Int) {
            val length = square.dp(context)
            val param = layoutParams.apply {
                height = length
                width = length
            }
            layoutParams = param
        }

        fun View.resize(height: Int, width: Int) {
            val param = layoutParams.apply {
                this.height = height.dp(context)
                this.width = width.dp(context)
            }
            layoutParams = param
        }

        // Converts a dp value to pixels, 0 when no display metrics are available
        private fun Int.dp(context: Context?): Int {
            val displayMetrics = context?.resources?.displayMetrics ?: return 0
            // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28
            // px.
            return (this * displayMetrics.density + 0.5).toInt()
        }
    }
}
