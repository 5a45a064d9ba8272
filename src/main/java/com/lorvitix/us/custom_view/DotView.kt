/*
 * Draws a centred row of dotNumber circles and colours the one at selectIndex with selectColor.
 * Every setter goes through update, so properties can be set in any order and each change
 * remeasures and redraws.
 */
package com.lorvitix.us.custom_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 引导页的圆点指示器：一排圆点，选中的一个用选中色
 */
class DotView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var dotNumber = 0
    private var dotRadius = 10
    private var dotPadding = 20
    private var selectColor = Color.DKGRAY
    private var normalColor = Color.LTGRAY
    private var selectIndex = 0

    fun setDotNumber(number: Int) = update { dotNumber = number }
    fun setDotRadius(radius: Int) = update { dotRadius = radius }
    fun setDotPadding(padding: Int) = update { dotPadding = padding }
    fun setSelectColor(color: Int) = update { selectColor = color }
    fun setNormalColor(color: Int) = update { normalColor = color }
    fun setSelectIndex(index: Int) = update { selectIndex = index }

    /**
     * Both calls are needed: count, radius and padding change the measured size, while colours and
     * index only need a redraw.
     */
    private fun update(block: () -> Unit) {
        block()
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Row width: for 3 dots with radius 10 and padding 20 it is 3*20 + 2*20 = 100 px. With no
        // dots the gap count is clamped to 0 instead of -1.
        val width = dotNumber * dotRadius * 2 + (dotNumber - 1).coerceAtLeast(0) * dotPadding
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(dotRadius * 2 + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val width = dotNumber * dotRadius * 2 + (dotNumber - 1).coerceAtLeast(0) * dotPadding
        // Starts at the first dot's centre so the row is centred in whatever width the parent
        // gave. A selectIndex outside 0 until dotNumber leaves every dot in normalColor.
        var cx = (getWidth() - width) / 2f + dotRadius
        for (i in 0 until dotNumber) {
            paint.color = if (i == selectIndex) selectColor else normalColor
            canvas.drawCircle(cx, height / 2f, dotRadius.toFloat(), paint)
            cx += dotRadius * 2 + dotPadding
        }
    }
}
