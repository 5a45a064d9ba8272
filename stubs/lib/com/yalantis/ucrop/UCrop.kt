// Stand-in for uCrop (com.yalantis:ucrop), whose served build rests on the old support library:
// the members the app calls. The crop screen (UCropActivity) cuts the picture to the asked aspect
// ratio around its centre, with no gestures.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.net.Uri

class UCrop private constructor(private val source: Uri, private val destination: Uri) {
    private var aspectX = 0f
    private var aspectY = 0f

    fun withOptions(options: Options): UCrop = this

    fun withAspectRatio(x: Float, y: Float): UCrop = apply { aspectX = x; aspectY = y }

    fun start(activity: Activity) {
        activity.startActivityForResult(
            Intent(activity, UCropActivity::class.java)
                .putExtra(EXTRA_INPUT_URI, source)
                .putExtra(EXTRA_OUTPUT_URI, destination)
                .putExtra(EXTRA_ASPECT_RATIO_X, aspectX)
                .putExtra(EXTRA_ASPECT_RATIO_Y, aspectY),
            REQUEST_CROP
        )
    }

    /** Screen colours and gestures: the plain crop screen has neither. */
    class Options {
        fun setAllowedGestures(scale: Int, rotate: Int, all: Int) {}
        fun setToolbarColor(color: Int) {}
        fun setToolbarWidgetColor(color: Int) {}
        fun setStatusBarColor(color: Int) {}
    }

    companion object {
        const val REQUEST_CROP = 69
        const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"
        const val EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX"
        const val EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY"

        fun of(source: Uri, destination: Uri) = UCrop(source, destination)

        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
    }
}
