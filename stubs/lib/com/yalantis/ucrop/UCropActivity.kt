// Stand-in for uCrop's crop screen: crops the input picture to the aspect ratio around its centre,
// writes it as JPEG to the output uri and returns that uri.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle

class UCropActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
        val source = input?.let { uri -> contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
        if (source == null || output == null) {
            setResult(RESULT_CANCELED)
            return finish()
        }
        val x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        var width = source.width
        var height = source.height
        if (x > 0 && y > 0) {
            if (width * y > height * x) width = (height * x / y).toInt() else height = (width * y / x).toInt()
        }
        val cropped = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
        contentResolver.openOutputStream(output)?.use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        finish()
    }

    companion object {
        const val NONE = 0
        const val SCALE = 1
    }
}
