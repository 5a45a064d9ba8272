/*
 * Hosts the stickers held by the shared StickerManager in one view, draws them, and turns touches
 * into sticker actions. A press is hit-tested first against the delete, add-more, reverse and
 * rotate buttons, then against sticker bodies. The result is stored in touchBtnState and mStick
 * for the following move and release events. Rotate drags scale and turn the sticker in place;
 * releases run the delete, copy or mirror action; other events go to the sticker's own onTouch.
 * actionBlock gets false when a sticker gains focus, and true when focus is dropped or a sticker
 * is removed.
 */
package com.lorvitix.us.custom_view.stick_view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lorvitix.us.R
import com.lorvitix.us.custom_view.stick_view.StickerManager.StickerOption
import com.lorvitix.us.utils.extension.LOG_TAG
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.log.XLog

class StickerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), View.OnTouchListener {

    init {
        // Registers the view as its own touch listener, so all gesture handling runs through
        // onTouch.
        setOnTouchListener(this)
    }
    // Falls back to a fresh default paint while none has been set
    var paint: Paint? = null
        get() {
            var paint = field
            if (paint == null) {
                paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.color = Color.WHITE
                paint.strokeWidth = 4f
            }
            return paint
        }

    /**
     * Sticker picked by the current press. It is kept across move and up events and reset whenever
     * a press misses it.
     */
    private var mStick: Sticker? = null
    /**
     * Control the current gesture started on. It is set on press and put back to STICKER on every
     * release.
     */
    private var touchBtnState: StickerOption = StickerOption.STICKER
    /**
     * Distance from the touch to the sticker midpoint at the previous event. The ratio of the new
     * distance to this one gives each move's scale step.
     */
    private var mLastDistance = 0f
    /**
     * Vector from the midpoint to the previous touch. It is compared with mDistanceVector to get
     * the rotation angle for each move.
     */
    private val mLastDistanceVector = PointF()
    private val mFirstPoint = PointF()
    private val mDistanceVector = PointF()
    var actionBlock: ((Boolean) -> Unit)? = null

    /**
     * Adds the sticker to the shared list and focuses it, which also moves it to the top of the
     * drawing order.
     */
    fun addSticker(sticker: Sticker) {
        StickerManager.instance.addSticker(sticker)
        StickerManager.instance.setFocusSticker(sticker)
        actionBlock?.invoke(false)
        invalidate()
    }

    /**
     * Only a focused sticker is taken out of the manager, which recycles its bitmap. actionBlock
     * still gets true for any non-null sticker.
     */
    fun removeSticker(sticker: Sticker?) {
        if (sticker == null) return
        if (sticker.isFocus) {
            StickerManager.instance.removeSticker(sticker)
            invalidate()
        }
        actionBlock?.invoke(true)
    }

    /**
     * Recycles every sticker bitmap and empties the list, without calling actionBlock.
     */
    fun removeAllSticker() {
        StickerManager.instance.removeAllSticker()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stickers = StickerManager.instance.stickerList
        var focusSticker: Sticker? = null
        for (sticker in stickers) {
            if (sticker.isFocus) {
                focusSticker = sticker
            } else {
                // paint!! holds because the getter never returns null.
                sticker.onDraw(canvas, paint!!)
            }
        }
        // The focused sticker is drawn last so it stays on top
        focusSticker?.onDraw(canvas, paint!!)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // Hit tests run in a fixed order: delete, add-more, reverse, rotate, then the body,
            // and the first match wins. Button hits return at once, so for that press the shared
            // tail below (sticker onTouch and invalidate) is skipped.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                //删除
                val delSticker = StickerManager.instance.getSticker(event.x, event.y, StickerOption.DELETE)
                if (delSticker != null) {
                    touchBtnState = StickerOption.DELETE
                    mStick = delSticker
                    return true
                } else {
                    mStick = null
                }
                //添加
                val addSticker = StickerManager.instance.getSticker(event.x, event.y, StickerOption.ADD_MORE)
                if (addSticker != null) {
                    touchBtnState = StickerOption.ADD_MORE
                    mStick = addSticker
                    return true
                } else {
                    mStick = null
                }
                //反转
                val reverseSticker = StickerManager.instance.getSticker(event.x, event.y, StickerOption.REVERSE)
                if (reverseSticker != null) {
                    touchBtnState = StickerOption.REVERSE
                    mStick = reverseSticker
                    return true
                } else {
                    mStick = null
                }
                //旋转
                val rotateSticker = StickerManager.instance.getSticker(event.x, event.y, StickerOption.ROTATE)
                if (rotateSticker != null) {
                    touchBtnState = StickerOption.ROTATE
                    // Records the press point and its offset from the sticker midpoint as the
                    // baseline for the first move's scale and angle.
                    mFirstPoint[event.x] = event.y
                    mLastDistanceVector[mFirstPoint.x - rotateSticker.mMidPointF.x] = mFirstPoint.y - rotateSticker.mMidPointF.y
                    mLastDistance = rotateSticker.calculateDistance(mFirstPoint, rotateSticker.mMidPointF)
                    XLog.d(rotateSticker.LOG_TAG("action——down"), "mLastDistance" + mLastDistance + "  mLastDistanceVector" + mLastDistanceVector)
                    mStick = rotateSticker
                    return true
                } else {
                    mStick = null
                }
                //选中
                touchBtnState = StickerOption.STICKER
                mStick = StickerManager.instance.getSticker(event.x, event.y, StickerOption.STICKER)
                // event.x and event.y always read pointer 0. If that misses and a second finger is
                // down, the body test is retried at pointer 1.
                if (mStick == null && event.pointerCount == 2) {
                    mStick = StickerManager.instance.getSticker(event.getX(1), event.getY(1))
                }
                if (mStick != null) {
                    StickerManager.instance.setFocusSticker(mStick!!)
                    actionBlock?.invoke(false)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Example: if the touch was 100 px from the midpoint and is now 120 px, scale is
                // 1.2. The sticker is scaled, then rotated by the angle between the old and new
                // midpoint vectors, and both baselines move to the current touch so each step is
                // relative.
                if (touchBtnState == StickerOption.ROTATE && mStick != null) {
                    val rotateSticker = mStick!!
                    mFirstPoint[event.x] = event.y
                    val curLength = rotateSticker.calculateDistance(mFirstPoint, rotateSticker.mMidPointF)
                    val scale = curLength / mLastDistance
                    rotateSticker.scale(scale, scale)
                    mLastDistance = curLength
                    mDistanceVector[event.x - rotateSticker.mMidPointF.x] = event.y - rotateSticker.mMidPointF.y
                    val degress = rotateSticker.calculateDegrees(mLastDistanceVector, mDistanceVector)
                    XLog.d(rotateSticker.LOG_TAG("action——move"), ("degress " + degress + "  mMidPointF" + rotateSticker.mMidPointF + "  mLastDistanceVector " + mLastDistanceVector) + "  mDistanceVector " + mDistanceVector)
                    rotateSticker.rotate(degress)
                    mLastDistanceVector[mDistanceVector.x] = mDistanceVector.y
                }
            }
            MotionEvent.ACTION_UP -> {
                when (touchBtnState) {
                    // After deletion mStick is cleared, so the tail below also clears all focus
                    // and calls actionBlock(true) a second time.
                    StickerOption.DELETE -> {
                        removeSticker(mStick)
                        mStick = null
                    }
                    StickerOption.ADD_MORE -> {
                        // A copy is added only while fewer than three stickers exist, so this path
                        // never makes more than three. The copy gets its own bitmap and takes
                        // focus.
                        if (StickerManager.instance.stickerList.size < 3) {
                            addSticker(Sticker(Bitmap.createBitmap(mStick!!.bitmap)))
                        } else {
                            showToast(getString(R.string.toast_most_add_three_sticker))
                        }
                    }
                    StickerOption.REVERSE -> {
                        // Mirrors the sticker horizontally with a negative x scale factor.
                        mStick?.scale(-1f, 1f)
                    }
                    else -> {
                    }
                }
                touchBtnState = StickerOption.STICKER
            }
        }
        // Any event reaching here with a sticker selected is forwarded to it. Otherwise the press
        // hit nothing, so every focus is cleared.
        val stick = mStick
        if (stick != null) {
            stick.onTouch(event)
        } else {
            StickerManager.instance.clearAllFocus()
            actionBlock?.invoke(true)
        }
        invalidate()
        return true
    }
}
