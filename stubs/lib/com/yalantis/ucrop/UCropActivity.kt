// Stand-in for uCrop (the served 2.2.0 is built on the old support library): only the members this app calls.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.IOException

/**
 * Crops the centre of the input image to the asked aspect ratio (the whole image when none),
 * scaled to at most [MAX_SIDE] px, writes it as JPEG to the output uri and returns RESULT_OK with
 * it; RESULT_ERROR with the cause otherwise. It has no editing screen.
 */
class UCropActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input: Uri? = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)
        val output: Uri? = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)
        try {
            if (input == null || output == null) throw IOException("Input and output uri are both needed")
            val cropped = crop(decode(input), intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f),
                intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f))
            val stream = (if (output.scheme == "file") File(output.path!!).outputStream() else contentResolver.openOutputStream(output))
                ?: throw IOException("Cannot write $output")
            stream.use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }

    private fun decode(uri: Uri): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("Not an image: $uri")
    }

    private fun crop(bitmap: Bitmap, x: Float, y: Float): Bitmap {
        if (x <= 0f || y <= 0f) return bitmap
        val width = minOf(bitmap.width.toFloat(), bitmap.height * x / y).toInt().coerceAtLeast(1)
        val height = minOf(bitmap.height.toFloat(), bitmap.width * y / x).toInt().coerceAtLeast(1)
        return Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
    }

    companion object {
        const val NONE = 0
        const val SCALE = 1
        private const val MAX_SIDE = 2048
    }
}
