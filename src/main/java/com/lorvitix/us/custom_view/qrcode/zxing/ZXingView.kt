/*
 * Implements QRCodeView's two decoders with one zxing MultiFormatReader restricted to QR codes.
 * Camera frames are read as luminance straight from their planar data, and pictures are first
 * copied to ARGB pixels. Both paths end in decode.
 */
package com.lorvitix.us.custom_view.qrcode.zxing

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.lorvitix.us.custom_view.qrcode.core.QRCodeView

/**
 * QRCodeView that decodes QR codes with zxing.
 */
class ZXingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : QRCodeView(context, attrs) {

    /**
     * Hints are set once so decodeWithState reuses them on every call; TRY_HARDER spends more time
     * per frame to find more codes.
     */
    private val reader = MultiFormatReader().apply {
        setHints(
            mapOf(
                DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
                DecodeHintType.TRY_HARDER to true,
                DecodeHintType.CHARACTER_SET to "utf-8"
            )
        )
    }

    override fun processData(data: ByteArray, width: Int, height: Int): String? =
        decode(PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))

    override fun processBitmapData(bitmap: Bitmap): String? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return decode(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))
    }

    private fun decode(source: LuminanceSource): String? = try {
        // A frame without a code makes the reader throw; that becomes null, so QRCodeView asks for
        // the next frame.
        reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
    } catch (e: Exception) {
        null
    } finally {
        // reset clears the reader's state between frames, whether decoding succeeded or not.
        reader.reset()
    }
}
