/*
 * Uploads a local file or photo to an S3-compatible bucket set in UserInfo.amsParam, and reports
 * progress and the object URL through callbacks. uploadFileWithTransferUtility builds a new client
 * and TransferUtility on each call and resolves the source file. For images, it uploads an
 * EXIF-rotated, quality-70 JPEG copy from the cache under a millis-plus-random key. The upload
 * runs asynchronously, so the path is returned at once and the result arrives later in the
 * listener. getRotateDegree serves both this path and getOutBitmap.
 */
package com.lorvitix.us.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.UriUtils
import com.lorvitix.us.BaseApp
import com.lorvitix.us.R
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.utils.extension.getRandomString
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.log.XLog
import java.io.File
import java.io.IOException

private fun getAmazonS3Client(): AmazonS3Client {
    val accessKey = UserInfo.amsParam?.accessKey ?: ""
    val secretKey = UserInfo.amsParam?.secretKey ?: ""

    val regions = Regions.fromName(UserInfo.amsParam?.region ?: "")

    //创建client对象
    val clientConfiguration = ClientConfiguration()
    // SDK retries are off, so one network error fails the request; both timeouts are 60 * 60 *
    // 1000 = 3,600,000 ms, one hour.
    clientConfiguration.maxErrorRetry = 0
    clientConfiguration.connectionTimeout = 60 * 60 * 1000
    clientConfiguration.socketTimeout = 60 * 60 * 1000

    val credentials = BasicAWSCredentials(accessKey, secretKey)
    val s3Client = AmazonS3Client(
        credentials,
        clientConfiguration
    )
    s3Client.setRegion(Region.getRegion(regions))
    // A store named by amsParam (instead of AWS's) takes the objects under path-style URLs.
    UserInfo.amsParam?.endpoint?.let {
        s3Client.setEndpoint(it)
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
    }

    return s3Client
}

private fun getTransferUtility(amazonS3Client: AmazonS3Client): TransferUtility {

    val bucket: String = UserInfo.amsParam?.bucketName ?: ""


    //创建一个TransferUtilityOptions实例
    val transferUtilityOptions = TransferUtilityOptions()

    // A single worker thread means queued uploads run one after another; the check interval below
    // is 30 * 1000 = 30,000 ms.
    transferUtilityOptions.transferThreadPoolSize = 1

    //可选配置检查间隔
    transferUtilityOptions.transferServiceCheckTimeInterval = 30 * 1000L

    //创建TransferUtility实例
    val transferUtility =
        TransferUtility.builder().context(BaseApp.application).s3Client(amazonS3Client).transferUtilityOptions(
            transferUtilityOptions
        ).defaultBucket(bucket).build()

    return transferUtility

}

/**
 *
 * 上传文件及进度、结果监听
 * @param file 上传文件
 * @param uri 上传文件的 Uri
 * @param path 上传文件的路径
 * @param progressCallback 上传进度回调
 * @param urlCallback 网络访问路径与上传结果回调
 * @return File Full Path
 *
 */
fun uploadFileWithTransferUtility(
    file: File? = null,
    uri: Uri? = null,
    path: String? = null,
    progressCallback: ((Int) -> Unit)? = null,
    urlCallback: (url: String) -> Unit
): String {

    // Both objects are rebuilt on every call, so each upload reads the current amsParam.
    val amazonS3Client = getAmazonS3Client()
    val transferUtility = getTransferUtility(amazonS3Client)

    // 避免命名冲突
    val keyName = "" + (TimeUtils.getNowMills()) + getRandomString() + ".jpeg"

    var uploadFile: File? = null
    if (file != null) {
        uploadFile = file
    } else if (uri != null) {
        uploadFile = UriUtils.uri2File(uri)
        if (uploadFile == null) {
            uploadFile = File(uri.path ?: "")
        }
    }

    if (uploadFile == null) {
        uploadFile = File(path ?: "")
    }

    //上传文件前，根据旋转角度偏移一下照片
    if (ImageUtils.isImage(uploadFile)) {
        // The photo is decoded, rotated by its EXIF angle and compressed at JPEG quality 70, then
        // the first decode is recycled; for example, an ORIENTATION_ROTATE_90 photo is turned 90
        // degrees.
        val bitmap = BitmapFactory.decodeFile(uploadFile?.absolutePath)
        val rotateDegree =
            getRotateDegree(uploadFile?.absolutePath ?: "")
        val matrix = Matrix()
        matrix.postRotate(rotateDegree.toFloat())
        val matrixBitmap = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            false
        )
        val compressByQuality =
            ImageUtils.compressByQuality(matrixBitmap, 70, true)
        if (bitmap?.isRecycled == false) {
            bitmap.recycle()
        }
        // The rotated, compressed copy goes to the cache under the key's name, so the caller's file
        // stays as it was.
        uploadFile = File(BaseApp.application.cacheDir, keyName)
        uploadFile?.let {
            // The compressed bytes are decoded back to a bitmap and written as JPEG, matching the
            // .jpeg key.
            ImageUtils.save(
                ImageUtils.getBitmap(compressByQuality, 0),
                it,
                Bitmap.CompressFormat.JPEG
            )
        }
    }

    // FAILED sets this flag, so a later COMPLETED callback won't send a URL after the caller
    // already got an empty one.
    var isUploadFailed = false

    // The upload is queued under keyName with a public-read ACL; the call returns at once.
    val observer = transferUtility.upload(
        keyName,
        uploadFile,
        CannedAccessControlList.PublicRead
    )

    //通过设置监听器可以监听upload的状态、进度以及结果。上传进度改变时，会调用onProgressChanged方法；upload完成、取消以及失败时，会调用onStateChanged方法。
    observer.setTransferListener(object : TransferListener {

        override fun onStateChanged(id: Int, state: TransferState?) {
            when (state) {
                TransferState.COMPLETED -> {
                    if (!isUploadFailed) {
                        XLog.d(getString(R.string.toast_upload_success))

                        // The client builds the URL from bucket and key, so it follows the custom
                        // endpoint and path style when those are set.
                        val resourceUrl =
                            amazonS3Client.getResourceUrl(UserInfo.amsParam!!.bucketName, keyName)
                        urlCallback.invoke(resourceUrl)
                    }

                }

                TransferState.FAILED -> {
                    isUploadFailed = true
                    XLog.d(getString(R.string.toast_upload_failed))
                    urlCallback.invoke("")
                }

                else -> XLog.e(state.toString())
            }
        }

        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            // The percent of bytes sent is truncated to an Int: 512 of 2048 bytes gives 25.0,
            // reported as 25.
            val res = bytesCurrent.toFloat() / bytesTotal * 100
            XLog.d("上传文件进度 $res%")
            progressCallback?.invoke(res.toInt())
        }

        // Errors are only printed here; urlCallback is invoked only from onStateChanged.
        override fun onError(id: Int, ex: Exception?) {
            ex?.let {
                it.printStackTrace()
            }
        }
    })

    // This is the path of the file given to the upload; for images, it is the rotated copy in the
    // cache, not the caller's file.
    return observer.absoluteFilePath

}

/**
 * Returns the file decoded and turned upright by its EXIF angle, or null for a null file; the
 * unrotated decode is recycled.
 */
fun getOutBitmap(file: File?): Bitmap? {
    if (file == null) return null
    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
    val rotateDegree =
        getRotateDegree(file.absolutePath)
    val matrix = Matrix()
    matrix.postRotate(rotateDegree.toFloat())
    val matrixBitmap = Bitmap.createBitmap(
        bitmap,
        0,
        0,
        bitmap.width,
        bitmap.height,
        matrix,
        false
    )
    bitmap.recycle()

    return matrixBitmap
}

/**
 * Maps the EXIF orientation tag to 90, 180 or 270. Mirrored or transposed orientations, a missing
 * tag and an unreadable file all give 0.
 */
private fun getRotateDegree(path: String): Int {
    return try {
        val exifInterface = ExifInterface(path)
        val orientation = exifInterface.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: IOException) {
        0
    }
}
