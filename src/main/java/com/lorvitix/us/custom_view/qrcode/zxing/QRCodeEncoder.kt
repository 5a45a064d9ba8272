/*
 * Turns a string into a square black and white QR bitmap with zxing, using UTF-8, the highest
 * error-correction level and a one-module margin.
 */
package com.lorvitix.us.custom_view.qrcode.zxing

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRCodeEncoder {

    /**
     * A size x size picture of the QR code for content, black on white; null if it can't be made.
     * Blocks while encoding.
     */
    @JvmStatic
    fun syncEncodeQRCode(content: String, size: Int): Bitmap? = try {
        val matrix = QRCodeWriter().encode(
            content, BarcodeFormat.QR_CODE, size, size,
            mapOf(
                EncodeHintType.CHARACTER_SET to "utf-8",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                EncodeHintType.MARGIN to 1
            )
        )
        // Index it maps to column it % size and row it / size, filling pixels row by row as
        // createBitmap expects; with size 4, index 6 is column 2 of row 1.
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    } catch (e: Exception) {
        // Any encoding or bitmap failure gives null instead of throwing.
        null
    }
}
