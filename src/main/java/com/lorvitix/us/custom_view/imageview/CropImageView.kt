/*
 * Draws a translucent mask over the view, with a clear, white-bordered crop frame that the user
 * drags or resizes. setMaxSize must be given the image's displayed rectangle first; until then
 * onDraw draws nothing and ACTION_DOWN takes no touch. A down picks a corner or the frame's
 * inside. Each move passes its delta to drag, which clamps the frame inside maxRect, and cropSize
 * reports the result relative to maxRect.
 */
package com.lorvitix.us.custom_view.imageview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot
import kotlin.math.min

/**
 * 裁剪框：叠在图片上，框只能在图片的显示区域(setMaxSize)内。拖动框内移动，拖动四角改变大小。
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val maxRect = RectF()
    private val frame = RectF()
    /**
     * Both are dp scaled by density: a touch within 24 dp of a corner grabs it, and a side never
     * shrinks below 48 dp unless the image itself is smaller.
     */
    private val cornerRange = 24 * density
    private val minSize = 48 * density

    /** Corner being dragged: 0 top left, 1 top right, 2 bottom right, 3 bottom left; MOVE drags the frame. */
    private var dragging = NONE
    /**
     * Finger position at the previous event, so each move applies only the change since then.
     */
    private val lastPoint = PointF()

    private val maskPaint = Paint().apply { color = 0x99000000.toInt() }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }

    /**
     * The displayed image in this view's coordinates; the frame starts over the whole image.
     */
    fun setMaxSize(rect: RectF) {
        maxRect.set(rect)
        frame.set(rect)
        invalidate()
    }

    /**
     * The frame as fractions of the displayed image: left and top are where it starts, right and
     * bottom are its width and height (the caller clips x, y, width, height with them).
     */
    val cropSize: RectF
        get() = if (maxRect.isEmpty) RectF(0f, 0f, 1f, 1f) else RectF(
            (frame.left - maxRect.left) / maxRect.width(),
            (frame.top - maxRect.top) / maxRect.height(),
            frame.width() / maxRect.width(),
            frame.height() / maxRect.height()
        )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (maxRect.isEmpty) return
        // The four mask rectangles cover the areas above, below, left and right of the frame,
        // leaving the frame itself undarkened.
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top, maskPaint)
        canvas.drawRect(0f, frame.bottom, width.toFloat(), height.toFloat(), maskPaint)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, maskPaint)
        canvas.drawRect(frame.right, frame.top, width.toFloat(), frame.bottom, maskPaint)
        canvas.drawRect(frame, framePaint)
        corners().forEach { canvas.drawCircle(it.x, it.y, 4 * density, framePaint) }
    }

    private fun corners() = listOf(
        PointF(frame.left, frame.top), PointF(frame.right, frame.top),
        PointF(frame.right, frame.bottom), PointF(frame.left, frame.bottom)
    )

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (maxRect.isEmpty) return false
                // indexOfFirst gives -1, the same as NONE, when no corner is in range. On a frame
                // small enough for two corners to be in range, the earlier index in the list wins.
                dragging = corners().indexOfFirst { hypot(it.x - event.x, it.y - event.y) <= cornerRange }
                if (dragging == NONE) {
                    // Returning false on a down outside the frame and its corners lets the touch
                    // reach views below, and the rest of that gesture isn't delivered here.
                    if (!frame.contains(event.x, event.y)) return false
                    dragging = MOVE
                }
                lastPoint.set(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging == NONE) return false
                drag(event.x - lastPoint.x, event.y - lastPoint.y)
                lastPoint.set(event.x, event.y)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = NONE
        }
        return true
    }

    private fun drag(dx: Float, dy: Float) {
        if (dragging == MOVE) {
            // The delta is clamped to the room left on each side. For example, a frame 10 px from
            // maxRect's right edge moves at most 10 px right, and moving never changes the frame's
            // size.
            frame.offset(
                dx.coerceIn(maxRect.left - frame.left, maxRect.right - frame.right),
                dy.coerceIn(maxRect.top - frame.top, maxRect.bottom - frame.bottom)
            )
            return
        }
        // The minimum is capped by the image, so a 30 px wide image still allows resizing instead
        // of demanding a 48 dp frame.
        val minWidth = min(minSize, maxRect.width())
        val minHeight = min(minSize, maxRect.height())
        // Each corner moves the two edges it touches. Every edge is clamped between the image edge
        // and the opposite edge offset by the minimum, so dragging the top left corner right stops
        // once the width equals minWidth.
        if (dragging == 0 || dragging == 3) frame.left = (frame.left + dx).coerceIn(maxRect.left, frame.right - minWidth)
        if (dragging == 1 || dragging == 2) frame.right = (frame.right + dx).coerceIn(frame.left + minWidth, maxRect.right)
        if (dragging == 0 || dragging == 1) frame.top = (frame.top + dy).coerceIn(maxRect.top, frame.bottom - minHeight)
        if (dragging == 2 || dragging == 3) frame.bottom = (frame.bottom + dy).coerceIn(frame.top + minHeight, maxRect.bottom)
    }

    private companion object {
        /**
         * NONE matches indexOfFirst's not-found value and MOVE sits past the corner indices 0 to
         * 3, so one Int covers every state of dragging.
         */
        const val NONE = -1
        const val MOVE = 4
    }
}
