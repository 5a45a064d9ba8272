/*
 * Builds file paths under the app's internal files, cache and external cache directories, adding a
 * random base name and a default extension where the caller leaves them out. It also reads a whole
 * file into memory, and closeQuietly releases the handle whatever the outcome.
 */
package com.lorvitix.us.utils

import com.lorvitix.us.BaseApp
import com.lorvitix.us.utils.extension.getRandomString
import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile

//获取app皮肤下载路径
fun getAppThemeExternalDownloadPath(fileName: String? = null): String {
    var tempName = fileName ?: ""

    // Any dot counts as an extension: "blue.zip" is kept, "blue" becomes "blue.skin", and a null
    // name gives just ".skin".
    if (tempName.lastIndexOf('.') == -1) {
        tempName += ".skin"
    }

    return BaseApp.application.filesDir.toString() + "/theme/" + tempName
}

//获取编辑后图片存储地址
fun getAppEditImageSavePath(fileName: String? = null): String {
    // A null name is replaced by getRandomString(), so each call without a name points at a new
    // file.
    var tempName = fileName ?: getRandomString()

    if (tempName.lastIndexOf('.') == -1) {
        tempName += ".jpeg"
    }

    return BaseApp.application.cacheDir.toString() + "/image/" + tempName
}

//获取分享的图片存储地址
fun getAppShareLocalImagePath(fileName: String? = null): String {
    var tempName = fileName ?: getRandomString()

    if (tempName.lastIndexOf('.') == -1) {
        tempName += ".jpeg"
    }

    return BaseApp.application.externalCacheDir.toString() + "/shareImage/" + tempName
}

//读取文件byte
fun readFileByte(file: File?): ByteArray? {
    var raf: RandomAccessFile? = null

    if (file == null) {
        return null
    }

    // Stays null for a null file or when opening, sizing or reading fails.
    var fileByte: ByteArray? = null
    try {
        raf = RandomAccessFile(file, "r")
        // The array is sized from the file's length at open time, and readFully throws if fewer
        // bytes can be read.
        fileByte = ByteArray(raf.length().toInt())
        raf.readFully(fileByte)
    } catch (e: Exception) {
        e.printStackTrace()
        // Any failure is logged, and the caller gets null instead of an exception.
        fileByte = null
    } finally {
        // This runs on success and on failure; raf is still null here if the constructor threw.
        closeQuietly(raf)
    }

    return fileByte
}

//关闭io流
fun closeQuietly(closeable: Closeable?) {
    if (closeable == null) {
        return
    }

    try {
        closeable.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }

}


fun getFileProviderAuthorities(): String {
    return "com.lorvitix.us.fileProvider"
}
