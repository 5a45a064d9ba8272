/*
 * Moves and shrinks a title TextView as a linked view moves up inside a CoordinatorLayout. The
 * coordinator pairs the two views by tag, then calls onDependentViewChanged on every move. That
 * method captures start values once, turns the dependency's y into a progress ratio, and uses it
 * to set the title's text size, x and y.
 */
package com.lorvitix.us.ui.mine.apply_prize.detail

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.lorvitix.us.R
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.utils.extension.getDimen

class ApplyPrizeTitleBehavior(
    context: Context,
    attributeSet: AttributeSet
) : CoordinatorLayout.Behavior<TextView>(context, attributeSet) {
    private val TAG = "ApplyPrizeTitleBehavior"
    private var startTextSize: Float = 0f
    private var endTextSize: Float = 0f
    private var startTextViewX: Int = 0
    private var endTextViewX: Int = 0
    private var startTextViewY: Int = 0
    private var endTextViewY: Int = 0
    private var dependencyStartY: Int = 0

    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: TextView,
        dependency: View
    ): Boolean {
        return child.tag == "prizeTitle" && dependency.tag == "titleSpace"
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: TextView,
        dependency: View
    ): Boolean {
        shouldInitProperties(child, dependency)
        // Progress of the dependency's movement away from its start position
        val distanceYRatio =
            1 - dependency.y / dependencyStartY
        // Example: dependencyStartY 400 and dependency.y 100 give 1 - 0.25 = 0.75, so true is
        // posted; the flag is posted again on every change.
        LiveDataBus.postBus("isCanChangeGoBackImg", distanceYRatio > 0.7)

        // Linear blend: ratio 0 keeps startTextSize and ratio 1 reaches endTextSize; the value is
        // in pixels, to match COMPLEX_UNIT_PX below.
        val textSize = startTextSize - (startTextSize - endTextSize) * distanceYRatio

        val centerViewDependencyX = dependency.width / 2

        // x slides from the captured start toward the dependency's centre, minus a growing share
        // of the half width, so ratio 1 centres the title; start 40, width 1000, child width 200
        // and ratio 0.5 give 270 - 50 = 220.
        val distanceXListenerRatio =
            (centerViewDependencyX - startTextViewX) * distanceYRatio + startTextViewX
        val textViewCenterX = distanceXListenerRatio - (child.width / 2) * distanceYRatio

        val textViewCenterY = (startTextViewY - endTextViewY) * (1 - distanceYRatio) + child.height / 2

        child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        child.x = textViewCenterX
        child.y = textViewCenterY
        return true
    }

    /**
     * Zero means "not yet captured", so each field is read on the first call; a field whose real
     * value is 0 is read again on later calls.
     */
    private fun shouldInitProperties(child: TextView, dependency: View) {
        if (startTextSize == 0f) {
            startTextSize = getDimen(R.dimen.dp_20)
        }
        if (endTextSize == 0f) {
            endTextSize = getDimen(R.dimen.sp_16)
        }
        if (startTextViewX == 0) {
            startTextViewX = child.x.toInt()
        }
        if (endTextViewX == 0) {
            endTextViewX = dependency.width / 2
        }
        if (startTextViewY == 0) {
            startTextViewY = dependency.y.toInt() + (dependency.height - child.height) / 2
        }
        if (endTextViewY == 0) {
            endTextViewY = dependency.height / 2
        }
        if (dependencyStartY == 0) {
            dependencyStartY = dependency.y.toInt()
        }
    }
}
