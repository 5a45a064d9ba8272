// Stand-in for uCrop (the served 2.2.0 is built on the old support library): only the members this app calls.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Crops [source] to the aspect ratio and writes a JPEG to [destination] (see [UCropActivity]). */
class UCrop private constructor(private val source: Uri, private val destination: Uri) {
    private var aspectX = 0f
    private var aspectY = 0f

    /** Toolbar colours and gestures belong to an editing screen, which the stand-in has not. */
    class Options {
        fun setAllowedGestures(tabScale: Int, tabRotate: Int, tabAspectRatio: Int) = Unit
        fun setToolbarColor(color: Int) = Unit
        fun setToolbarWidgetColor(color: Int) = Unit
        fun setStatusBarColor(color: Int) = Unit
    }

    /**
     * The options are dropped, whereas uCrop copies them into the crop intent.
     */
    fun withOptions(options: Options) = this

    fun withAspectRatio(x: Float, y: Float) = apply { aspectX = x; aspectY = y }

    fun start(activity: Activity) {
        val intent = Intent(activity, UCropActivity::class.java)
            .putExtra(EXTRA_INPUT_URI, source)
            .putExtra(EXTRA_OUTPUT_URI, destination)
            .putExtra(EXTRA_ASPECT_RATIO_X, aspectX)
            .putExtra(EXTRA_ASPECT_RATIO_Y, aspectY)
        activity.startActivityForResult(intent, REQUEST_CROP)
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96
        const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"
        const val EXTRA_ERROR = "com.yalantis.ucrop.Error"
        const val EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX"
        const val EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY"

        @JvmStatic
        fun of(source: Uri, destination: Uri) = UCrop(source, destination)

        @JvmStatic
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
    }
}
