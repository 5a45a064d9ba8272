/*
 * Holds one sticker bitmap and the matrix that places it on screen, and keeps its centre in
 * mMidPointF so scale and rotate pivot about it. Every change to the matrix is followed by
 * updateMidPoint. The button and sticker bounds stay in bitmap coordinates, so they match screen
 * points only after mapping through the inverse of matrix.
 */
package com.lorvitix.us.custom_view.stick_view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * 一张贴纸：位图加变换矩阵。边界都在贴纸自身坐标里；删除/反转在上边两角，添加/旋转在下边两角。
 */
class Sticker(val bitmap: Bitmap) {
    val matrix = Matrix()
    val mMidPointF = PointF()
    var isFocus = false
    var isReverse = false
        private set

    /**
     * Side of each corner button's square, centred on its corner, so each bound reaches 30 beyond
     * the bitmap edge.
     */
    private val btnSize = 60f
    val stickerBitmapBound = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
    val delBitmapBound = cornerBound(0f, 0f)
    val reverseBitmapBound = cornerBound(bitmap.width.toFloat(), 0f)
    val addMoreBitmapBound = cornerBound(0f, bitmap.height.toFloat())
    val rotateBitmapBound = cornerBound(bitmap.width.toFloat(), bitmap.height.toFloat())

    private val lastPoint = PointF()
    private var isDragging = false

    init {
        // Starts centred on the point the screen chose, or at the top left.
        StickerManager.initPointFLocation?.let {
            // Offset by half the bitmap so its centre lands on the chosen point; a 200x100 bitmap
            // at (500, 400) gets its top left at (400, 350).
            matrix.postTranslate(it.x - bitmap.width / 2f, it.y - bitmap.height / 2f)
        }
        updateMidPoint()
    }

    private fun cornerBound(x: Float, y: Float) =
        RectF(x - btnSize / 2, y - btnSize / 2, x + btnSize / 2, y + btnSize / 2)

    private fun updateMidPoint() {
        // The bitmap centre is mapped through the whole matrix, so translation, scaling and
        // rotation all move the pivot.
        val points = floatArrayOf(bitmap.width / 2f, bitmap.height / 2f)
        matrix.mapPoints(points)
        mMidPointF.set(points[0], points[1])
    }

    fun onDraw(canvas: Canvas, paint: Paint) {
        canvas.drawBitmap(bitmap, matrix, null)
        if (!isFocus) return
        // Corners run top left, top right, bottom right, bottom left, so j = (i + 1) % 4 joins
        // each to the next and the last back to the first.
        val corners = floatArrayOf(
            0f, 0f, bitmap.width.toFloat(), 0f,
            bitmap.width.toFloat(), bitmap.height.toFloat(), 0f, bitmap.height.toFloat()
        )
        matrix.mapPoints(corners)
        for (i in 0 until 4) {
            val j = (i + 1) % 4
            canvas.drawLine(corners[i * 2], corners[i * 2 + 1], corners[j * 2], corners[j * 2 + 1], paint)
            canvas.drawCircle(corners[i * 2], corners[i * 2 + 1], btnSize / 2, paint)
        }
    }

    /**
     * 单指拖动贴纸
     */
    fun onTouch(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastPoint.set(event.x, event.y)
                isDragging = true
            }
            // Only a single finger moves the sticker; a second finger ends dragging until the next
            // ACTION_DOWN.
            MotionEvent.ACTION_MOVE -> if (isDragging && event.pointerCount == 1) {
                matrix.postTranslate(event.x - lastPoint.x, event.y - lastPoint.y)
                lastPoint.set(event.x, event.y)
                updateMidPoint()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL -> isDragging = false
        }
    }

    /**
     * 以中心缩放；sx 为负即水平镜像
     */
    fun scale(sx: Float, sy: Float) {
        matrix.postScale(sx, sy, mMidPointF.x, mMidPointF.y)
        // Each negative sx flips isReverse, so two mirrors bring it back to false.
        if (sx < 0) isReverse = !isReverse
        updateMidPoint()
    }

    fun rotate(degrees: Float) {
        matrix.postRotate(degrees, mMidPointF.x, mMidPointF.y)
        updateMidPoint()
    }

    /**
     * Straight-line distance between the two points, in the same units as the points.
     */
    fun calculateDistance(p1: PointF, p2: PointF): Float = hypot(p1.x - p2.x, p1.y - p2.y)

    /**
     * 向量 v1 转到 v2 的角度(度)
     */
    fun calculateDegrees(v1: PointF, v2: PointF): Float =
        Math.toDegrees(atan2(v2.y, v2.x).toDouble() - atan2(v1.y, v1.x).toDouble()).toFloat()
}
