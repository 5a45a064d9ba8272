/*
 * A Glide bitmap transformation that redraws an image in greyscale. It draws the source through a
 * colour matrix with zero saturation onto a new ARGB_8888 bitmap of the same size. The constant id
 * is the only input to both the disk cache key and hashCode, and equals accepts any instance. As a
 * result, Glide's caches treat all ColorfulToGrey instances as the same transformation.
 */
package com.lorvitix.us.utils.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class ColorfulToGrey : BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(id.toByteArray(Key.CHARSET))
    }

    /**
     * Setting saturation to 0 mixes each pixel down to its luminance while alpha is kept. The
     * output keeps the source's width and height.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        val saturation = ColorMatrix()
        saturation.setSaturation(0f)
        paint.colorFilter = ColorMatrixColorFilter(saturation)
        canvas.drawBitmap(toTransform, 0F, 0F, paint)
        return bitmap
    }

    /**
     * Every ColorfulToGrey is equal to every other one, which matches the constant hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        return if (other == null) false else other is ColorfulToGrey
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {
        const val id = "com.example.demo.ColorfulToGrey"
    }
}
