/*
 * Saves a bitmap as a new image in the shared MediaStore collection under DCIM, compressed at
 * quality 100 in the given format.
 */
package com.lorvitix.us.utils.device_utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

fun addBitmapToAlbum(
    context: Context,
    bitmap: Bitmap,
    displayName: String,
    mimeType: String,
    compressFormat: Bitmap.CompressFormat
) {
    val values = ContentValues()
    values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
    values.apply {
        // From Q on, the file goes into DCIM by relative path. Older versions get an absolute path
        // in DATA that ends in compressFormat's extension.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM
            )
        } else {
            // For example, displayName "photo" with CompressFormat.JPEG gives .../DCIM/photo.jpeg.
            put(
                MediaStore.Images.Media.DATA, "${Environment.getExternalStorageDirectory().path}/${Environment.DIRECTORY_DCIM}/$displayName" + "." + compressFormat.name.lowercase()
            )
        }
    }
    // If the insert or opening the stream returns null, nothing is written and no error is raised.
    context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
        context.contentResolver.openOutputStream(uri)?.let { stream ->
            bitmap.compress(compressFormat, 100, stream)
            stream.close()
        }
    }
}
