/*
 * Keeps the one shared list of stickers in drawing order and answers hit tests against it. The
 * focused sticker is moved to the list end, so it draws last and is tested first. Hit tests map
 * the touch into each sticker's own space with the inverse of its matrix, then check it against
 * the bound for the requested option. Removal recycles bitmaps, so a removed sticker's bitmap
 * cannot be drawn afterwards.
 */
package com.lorvitix.us.custom_view.stick_view

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import com.lorvitix.us.custom_view.stick_view.StickerManager.StickerOption.*
import com.lorvitix.us.utils.extension.LOG_TAG
import com.lorvitix.us.utils.log.XLog

class StickerManager {
    companion object {
        @Volatile
        var initPointFLocation: PointF? = null
        @Volatile
        private var mInstance: StickerManager? = null

        @JvmStatic
        val instance: StickerManager
            get() {
                if (mInstance == null) {
                    synchronized(StickerManager::class.java) {
                        if (mInstance == null) {
                            mInstance = StickerManager()
                        }
                    }
                }
                return mInstance!!
            }
    }

    private val mStickerList: MutableList<Sticker>

    init {
        mStickerList = ArrayList()
    }

    fun addSticker(sticker: Sticker) {
        mStickerList.add(sticker)
    }

    /**
     * The bitmap is recycled before the sticker leaves the list.
     */
    fun removeSticker(sticker: Sticker) {
        sticker.bitmap.recycle()
        mStickerList.remove(sticker)
    }

    fun removeAllSticker() {
        for (sticker in mStickerList) {
            sticker.bitmap.recycle()
        }
        mStickerList.clear()
    }

    /**
     * Sets isFocus only on the sticker matching by identity and clears it on all others. The
     * sticker is expected to be in the list; for example, [A, B, C] focused on A becomes [B, C,
     * A].
     */
    fun setFocusSticker(focusSticker: Sticker) {
        var pos = -1
        mStickerList.forEachIndexed { index, sticker ->
            sticker.isFocus = sticker === focusSticker
            if (sticker.isFocus)
                pos = index
        }
        // Move the focused sticker to the end of the list
        mStickerList.add(mStickerList.removeAt(pos))
    }

    fun clearAllFocus() {
        for (sticker in mStickerList) {
            sticker.isFocus = false
        }
    }

    /**
     * Returns the live backing list under a read-only type, so it reflects later adds and removes.
     */
    val stickerList: List<Sticker>
        get() = mStickerList

    fun getSticker(x: Float, y: Float, option: StickerOption = STICKER): Sticker? {
        val mTouchPoints = FloatArray(2)
        val mPoints = floatArrayOf(x, y)
        // Walks from the end so the topmost sticker wins. For example, with [A, B] both covering
        // the point, B is returned.
        for (i in mStickerList.size - 1 downTo 0) {
            val sticker = mStickerList[i]
            val matrix = Matrix()
            // The inverse maps the screen point back into the sticker's untransformed space, where
            // the bounds are compared. This lets rotation, scale and mirroring share one test.
            sticker.matrix.invert(matrix)
            XLog.d(LOG_TAG("sticker.matrix"), sticker.matrix.toString())
            XLog.d(LOG_TAG("matrix"), matrix.toString())
            matrix.mapPoints(mTouchPoints, mPoints)
            val bounds : RectF = when (option) {
                STICKER -> sticker.stickerBitmapBound
                // When isReverse is set, the button options swap in pairs (reverse with delete,
                // rotate with add-more), and the paired bound is tested.
                REVERSE -> if (!sticker.isReverse) sticker.reverseBitmapBound else sticker.delBitmapBound
                DELETE -> if (!sticker.isReverse) sticker.delBitmapBound else sticker.reverseBitmapBound
                ROTATE -> if (!sticker.isReverse) sticker.rotateBitmapBound else sticker.addMoreBitmapBound
                ADD_MORE -> if (!sticker.isReverse) sticker.addMoreBitmapBound else sticker.rotateBitmapBound
            }
            if (bounds.contains(mTouchPoints[0], mTouchPoints[1])) {
                return sticker
            }
        }
        return null
    }

    enum class StickerOption {
        /***贴纸*/
        STICKER,

        /***反转*/
        REVERSE,

        /***删除*/
        DELETE,

        /***旋转*/
        ROTATE,

        /***添加*/
        ADD_MORE
    }
}
