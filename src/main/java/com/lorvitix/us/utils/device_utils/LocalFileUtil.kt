/*
 * Lists images on external storage: either the image paths in one directory, or one ImgFolderBean
 * per directory holding JPEG or PNG images known to MediaStore.
 */
package com.lorvitix.us.utils.device_utils

import android.database.Cursor
import android.provider.MediaStore
import com.blankj.utilcode.util.ImageUtils
import com.lorvitix.us.BaseApp
import java.io.File
import java.io.FilenameFilter

fun getImgListByDir(dir: String): List<String> {
    val imgPaths: MutableList<String> = ArrayList()
    val directory = File(dir)
    if (!directory.exists()) {
        return imgPaths
    }
    // A null from listFiles, as for a non-directory, yields an empty list; a path is kept when
    // ImageUtils.isImage accepts it.
    val list = directory.listFiles() ?: arrayOfNulls<File>(0)
    for (i in list.indices) {
        val absolutePath = list[i]!!.absolutePath
        if (ImageUtils.isImage(absolutePath)) {
            imgPaths.add(absolutePath)
        }
    }
    return imgPaths
}

fun getImageFolders(): MutableList<ImgFolderBean> {
    val folders: MutableList<ImgFolderBean> = java.util.ArrayList<ImgFolderBean>()
    var mCursor: Cursor? = null
    try {
        val mContentResolver =
            BaseApp.application.contentResolver
        // Only JPEG and PNG rows are queried, ascending by DATE_MODIFIED, so fistImgPath is the
        // first such row seen in each directory.
        mCursor = mContentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
            MediaStore.Images.Media.MIME_TYPE.toString() + "= ? or " + MediaStore.Images.Media.MIME_TYPE.toString() + "= ?",
            arrayOf("image/jpeg", "image/png"), MediaStore.Images.Media.DATE_MODIFIED
        )
        val mDirs: MutableList<String> = java.util.ArrayList<String>()
        if (mCursor == null) return folders
        while (mCursor.moveToNext()) {
            val path =
                mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA))
            val parentFile = File(path).parentFile ?: continue
            val dirPath = parentFile.absolutePath
            // mDirs holds one entry per parent directory, so later images in a seen directory are
            // skipped.
            if (mDirs.contains(dirPath)) {
                continue
            } else {
                mDirs.add(dirPath)
            }
            val folder = ImgFolderBean()
            folder.dir = dirPath
            folder.fistImgPath = path
            // An unlistable directory is skipped. count is the number of names ending in .jpeg,
            // .jpg or .png, case-sensitive, so it can differ from the MediaStore rows.
            parentFile.list() ?: continue
            folder.count = parentFile.list(FilenameFilter { _, filename ->
                filename.endsWith(".jpeg") || filename.endsWith(".jpg") || filename.endsWith(
                    ".png"
                )
            }).size
            folders.add(folder)
        }
    } catch (e: java.lang.Exception) {
        // Any failure is printed and the folders gathered so far are returned; the finally block
        // closes the cursor.
        e.printStackTrace()
    } finally {
        mCursor?.close()
    }

    return folders
}
