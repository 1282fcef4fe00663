/*
 * Provides View extension helpers for width, scale and stamp animations, all reached through the
 * companion object. The private listener helpers set the duration and turn the start and end
 * callbacks into lambdas. widthAnimation returns its started animator, so a caller can cancel it,
 * and cancelling still runs onEnd.
 */
package jp.co.norratro.mosta.tool

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AnimationUtils
import jp.co.norratro.mosta.R

class Animation {

    companion object {

        /**
         * Sets the duration and wires up callbacks. onUpdate runs on every frame update. Cancel has
         * no hook of its own, but Animator still calls onAnimationEnd after a cancel, so onEnd runs
         * then too.
         */
        private fun ValueAnimator.listener(
            time: Long,
            onStart: () -> Unit = {},
            onEnd: () -> Unit = {},
            onUpdate: () -> Unit = {}
        ) {
            duration = time
            addUpdateListener { onUpdate() }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    onEnd()
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {
                    onStart()
                }
            })
        }

        /**
         * Same wiring as the ValueAnimator version but without the per-frame hook, because an
         * ObjectAnimator writes the target properties itself.
         */
        private fun ObjectAnimator.listener(
            time: Long,
            onStart: () -> Unit = {},
            onEnd: () -> Unit = {}
        ) {
            duration = time
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    onEnd()
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {
                    onStart()
                }
            })
        }

        fun View.widthAnimation(
            onEnd: () -> Unit = {},
            before: Int,
            after: Int,
            time: Long
        ): ValueAnimator {
            ValueAnimator.ofInt(before, after).apply {
                // Each frame copies the current int into layoutParams.width and calls
                // requestLayout so the parent measures the view again. For example, before 0,
                // after 200 and time 300 grow the width from 0 to 200 pixels over 300 ms.
                listener(time, onEnd = onEnd, onUpdate = {
                    layoutParams.apply {
                        width = (animatedValue as Int)
                    }
                    requestLayout()
                })
                start()
                return this
            }
        }

        fun View.scaleAnimation(
            onEnd: () -> Unit = {},
            before: Float,
            after: Float,
            time: Long
        ) {
            // Both axes share one start and end value, so the view keeps its proportions; before 0
            // and after 1 grow it from nothing to full size.
            ObjectAnimator.ofPropertyValuesHolder(
                this,
                PropertyValuesHolder.ofFloat(View.SCALE_X, before, after),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, before, after)
            ).apply {
                // Visibility is set only when the animation starts, so a hidden view appears as
                // the scaling begins.
                listener(time, onStart = { visibility = View.VISIBLE }, onEnd = onEnd)
                start()
            }
        }

        fun View.stampAnimation(visible : Boolean) {
            visibility = if (visible) View.VISIBLE else View.INVISIBLE
            if (visible)
                // Showing the view plays the stamp resource animation; hiding it clears the
                // animation so it stops running on the invisible view.
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.stamp))
            else
                clearAnimation()
        }

    }

}
