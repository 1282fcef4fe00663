/*
 * A loading overlay that any code can show or hide through the companion, which keeps the most
 * recently constructed bar. show and hidden post the visibility change to the UI thread of the
 * bar's Activity. They do nothing when no bar exists or when its context is not an Activity.
 */
package jp.co.norratro.mosta.view.custom

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import jp.co.norratro.mosta.R

class ProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
): FrameLayout(context, attrs) {
    companion object {
        private var instance: ProgressBar? = null

        fun show() = instance?.context?.let { context ->
            (context as? Activity)?.runOnUiThread {
                instance?.visibility = View.VISIBLE
            }
        }

        fun hidden() = instance?.context?.let { context ->
            (context as? Activity)?.runOnUiThread {
                instance?.visibility = View.INVISIBLE
            }
        }
    }

    init {
        inflate(context, R.layout.custom_progress_bar, this)
        // The empty listener makes the overlay clickable, so taps stop here instead of reaching
        // the views beneath it.
        setOnClickListener {}
        instance = this
    }

    // The bar leaves its window when its activity goes, and no longer holds the activity.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A newer bar may already be the instance; the identity check keeps it from being cleared.
        if (instance === this) instance = null
    }
}
