/*
 * Shows the camera preview in a SurfaceView it adds to itself. While spotting, it hands single
 * preview frames to the subclass's processData, each requested with setOneShotPreviewCallback. An
 * empty result asks for the next frame, and a text result goes to the delegate. The owner calls
 * startCamera and startSpot, then stopCamera or onDestroy when done. surfaceCreated attaches the
 * preview when the surface was not ready as the camera opened.
 */
package com.lorvitix.us.custom_view.qrcode.core

import android.content.Context
import android.graphics.Bitmap
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout

/**
 * Camera preview that looks for a code in its frames. Spotting stops after each code found, so
 * the owner calls startSpot() again to go on scanning.
 */
@Suppress("DEPRECATION")
abstract class QRCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), Camera.PreviewCallback, SurfaceHolder.Callback {

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    private var delegate: Delegate? = null
    private var camera: Camera? = null
    /**
     * Gates both frame and bitmap decoding; it is checked in each callback so a frame arriving
     * after stopSpot is ignored.
     */
    private var spotting = false
    private val preview = SurfaceView(context).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        it.holder.addCallback(this)
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    fun startCamera() {
        // A second call while a camera is open does nothing.
        if (camera != null) return
        try {
            camera = Camera.open()?.apply {
                // With no valid surface yet, the preview starts without a display, and
                // surfaceCreated sets the display later.
                if (preview.holder.surface?.isValid == true) setPreviewDisplay(preview.holder)
                startPreview()
            }
        } catch (e: Exception) {
            // Any failure while opening counts as no camera, the same as Camera.open returning
            // null, and is reported through the delegate below.
            camera = null
        }
        if (camera == null) delegate?.onScanQRCodeOpenCameraError()
    }

    fun stopCamera() {
        // Spotting is stopped first, so no callback is left on a camera about to be released.
        stopSpot()
        camera?.run {
            stopPreview()
            release()
        }
        camera = null
    }

    fun startSpot() {
        spotting = true
        // With no camera open, this only sets the flag.
        camera?.setOneShotPreviewCallback(this)
    }

    fun startSpotAndShowRect() = startSpot()

    fun stopSpot() {
        spotting = false
        camera?.setOneShotPreviewCallback(null)
    }

    fun openFlashlight() = setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)

    fun closeFlashlight() = setFlashMode(Camera.Parameters.FLASH_MODE_OFF)

    private fun setFlashMode(mode: String) {
        camera?.run {
            try {
                // Parameters are read, changed and written back as a whole; a device that rejects
                // the mode throws, which is ignored and leaves the mode unchanged.
                parameters = parameters.apply { flashMode = mode }
            } catch (e: Exception) {
            }
        }
    }

    fun onDestroy() {
        stopCamera()
        delegate = null
    }

    /** A camera frame (NV21): decoded while spotting. */
    override fun onPreviewFrame(data: ByteArray?, camera: Camera) {
        if (!spotting || data == null) return
        // previewSize gives the frame buffer's width and height, which processData needs to read
        // the data.
        val size = camera.parameters.previewSize
        handleResult(processData(data, size.width, size.height))
    }

    /** A picture in front of the camera: decoded like a frame while spotting. */
    fun decodeQRCode(bitmap: Bitmap?) {
        if (!spotting || bitmap == null) return
        handleResult(processBitmapData(bitmap))
    }

    private fun handleResult(result: String?) {
        if (result.isNullOrEmpty()) {
            // An empty or null result requests exactly one more frame, which keeps decoding to one
            // frame at a time.
            camera?.setOneShotPreviewCallback(this)
        } else {
            // Cleared before the delegate is called, so the delegate can call startSpot to resume.
            spotting = false
            delegate?.onScanQRCodeSuccess(result)
        }
    }

    protected abstract fun processData(data: ByteArray, width: Int, height: Int): String?

    protected abstract fun processBitmapData(bitmap: Bitmap): String?

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.run {
            try {
                setPreviewDisplay(holder)
                startPreview()
                // Re-registers the one-shot callback, because the preview restarts on the new
                // surface.
                if (spotting) setOneShotPreviewCallback(this@QRCodeView)
            } catch (e: Exception) {
            }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {}
}
