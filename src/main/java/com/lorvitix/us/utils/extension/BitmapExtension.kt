package com.lorvitix.us.utils.extension

import android.graphics.Bitmap

@Suppress("SameParameterValue")
fun Bitmap.scale(newWidth: Int,
                 newHeight: Int,
                 recycle: Boolean = false): Bitmap {
            // The source is recycled only when asked, not already recycled and not itself the result
            // (the same size gives back the source). The filtered scaled copy is returned either way.
            val scaledBitmap = Bitmap.createScaledBitmap(this, newWidth, newHeight, true)
            if (recycle && !this.isRecycled && scaledBitmap != this) {
            this.recycle()
            }
            return scaledBitmap
            }
