/*
 * Glide-based image helpers for ImageView. The load functions build shared RequestOptions through
 * getOptions and load the first non-null source into the view. Other helpers size a view as a
 * share of screen width, measure or rotate its drawable, fetch a bitmap synchronously, and find a
 * URL's file in the Glide disk cache directly.
 */
package com.lorvitix.us.utils.extension

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Size
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.core.graphics.drawable.toBitmap

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.EmptySignature
import com.lorvitix.us.BaseApp
import com.lorvitix.us.R
import com.lorvitix.us.utils.log.XLog

import java.io.File
import java.io.IOException

/**
 * A shared listener that only logs. Returning false from both callbacks lets Glide go on to set
 * the error drawable or the loaded resource on the target as usual.
 */
private val mRequestListener = object : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        XLog.e("Glide onException: $e  model:$model isFirstResource: $isFirstResource")
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        XLog.d("Glide onResourceReady model:$model isFirstResource: $isFirstResource")
        return false
    }
}


fun ImageView.loadImage(
    context: Context = this.context,
    path: String? = null,
    uri: Uri? = null,
    bitmap: Bitmap? = null,
    resource: Int? = null,
    placeholder: Int? = null,
    useCache: Boolean = false,
    error: Int = 0,
    transformation: BitmapTransformation? = null
) {
    val options = getOptions(placeholder, useCache)
    // The source is the first non-null of path, uri, bitmap and resource, in that order, so a path
    // hides any uri. With all of them null, an empty string is passed. Only this loader sets the
    // error drawable and the logging listener.
    GlideApp.with(context)
        .load(path ?: uri ?: bitmap ?: resource ?: "")
        .error(error)
        .apply(options)
        .listener(mRequestListener)
        .apply {
            transformation?.let {
                this.transform(it)
            }
        }
        .into(this)
}

fun ImageView.loadCircleImage(
    context: Context,
    path: String? = null,
    uri: Uri? = null,
    placeholder: Int? = null,
    useCache: Boolean = false
) {

    getOptions(placeholder, useCache).circleCrop().let {
        Glide.with(context)
            .load(path ?: uri)
            .apply(it)
            .into(this)
    }
}

fun ImageView.loadRoundCornerImage(
    context: Context = this.context,
    path: String? = null,
    uri: Uri? = null,
    bitmap: Bitmap? = null,
    resource: Int? = null,
    roundingRadius: Int = 20,
    placeholder: Int? = null,
    useCache: Boolean = false
) {
    val options = getOptions(placeholder, useCache)
    Glide.with(context).load(path ?: uri ?: bitmap ?: resource ?: "")
        .apply(RequestOptions.bitmapTransform(RoundedCorners(roundingRadius)))
        .apply(options)
        .into(this)
}

/**
 * The width is the real display width, or displayMetrics.widthPixels when no WindowManager is
 * found, minus the view's left and right margins. For example, 1080 px with no margins,
 * widthProportion 0.5 and heightProportion 0.75 gives a width and maxWidth of 540 and a maxHeight
 * of 405. With adjustViewBounds and WRAP_CONTENT, the height follows the image within that cap.
 */
fun ImageView.loadImageByProportion(widthProportion: Float, heightProportion: Float) {
    adjustViewBounds = true
    val width: Int = (this.context
        .getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.let {
        val size = Point()
        it.defaultDisplay.getRealSize(size)
        size.x
    } ?: this.context.resources.displayMetrics.widthPixels
    val realWidth = width - getLeftMargin(this) - getRightMargin(this)
    layoutParams = layoutParams.apply {
        this.width = (realWidth * widthProportion).toInt()
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }
    maxWidth = (realWidth * widthProportion).toInt()
    maxHeight = (realWidth * widthProportion * heightProportion).toInt()
    scaleType = ImageView.ScaleType.CENTER_CROP
}

fun ImageView.loadClear(context: Context) {
    Glide.with(context).clear(this)
}

/**
 * Blocks the calling thread until Glide delivers the bitmap. A failed load surfaces as an
 * exception from get().
 */
fun getBitmapWithUrl(url: String): Bitmap =
    GlideApp.with(BaseApp.application).asBitmap().load(url).submit().get()


/**
 * The home_logo default applies only when placeholder is omitted. Every caller here passes its own
 * value, and null becomes 0. Without useCache, the disk cache strategy stays at Glide's default.
 */
private fun getOptions(
    placeholder: Int? = R.mipmap.home_logo,
    useCache: Boolean = false
): RequestOptions {
    return RequestOptions().placeholder(placeholder ?: 0)
        .priority(Priority.HIGH)
        .apply {
            if (useCache) {
                this.diskCacheStrategy(DiskCacheStrategy.ALL)
            }
        }
}

/**
 * Gives the size as drawn: the drawable bounds times the X and Y scale of imageMatrix. For
 * example, bounds of 200x100 at scale 1.5 give 300x150. With no drawable, it returns 0x0.
 */
fun ImageView.getImgDisplaySize(): Size {
    return if (this.drawable != null) {
        val ivWidth = this.drawable.bounds.width()
        val ivHeight = this.drawable.bounds.height()
        val actMatrix = FloatArray(10)
        for (i in 0..9) {
            actMatrix[i] = 0f
        }
        this.imageMatrix.getValues(actMatrix)
        val actScaleWidth = actMatrix[Matrix.MSCALE_X]
        val actScaleHeight = actMatrix[Matrix.MSCALE_Y]
        Size((ivWidth * actScaleWidth).toInt(), (ivHeight * actScaleHeight).toInt())
    } else {
        Size(0, 0)
    }
}

/**
 * 旋转图片
 */
fun ImageView.rotateImageView(currentRotateAngel: Float = 90f) {
    // Expects a drawable to be set. The drawable is copied to a bitmap, rotated with filtering,
    // and set back as a new BitmapDrawable, so repeated calls add up the angles.
    val matrix = Matrix()
    matrix.setRotate(currentRotateAngel)
    val imageBitmap = Bitmap.createBitmap(
        this.drawable.toBitmap(),
        0,
        0,
        this.drawable.bounds.width(),
        this.drawable.bounds.height(),
        matrix,
        true
    )
    this.setImageDrawable(
        BitmapDrawable(
            resources,
            imageBitmap
        )
    )
}

/**
 * 获取Glide磁盘缓存中url对应的文件
 *
 * @param url
 *
 * @return this file or null
 */
fun getGlideCacheFile(url: String?, cacheSize: Long = 32000000L): File? {
    if (url == null) return null
    // Pairs the GlideUrl with the empty signature, and SafeKeyGenerator turns that into the entry
    // name. Only entries stored under that same key and signature are found.
    val glideKey = DataCacheKey(GlideUrl(url), EmptySignature.obtain())
    val safeKey = SafeKeyGenerator().getSafeKey(glideKey)
    val diskCache: DiskLruCache
    try {
        // Opens the cache folder with version 1 and one value per entry, and closes it right after
        // the lookup. It returns null for a null url, a cache miss or an IOException.
        diskCache = DiskLruCache.open(
            File(BaseApp.application.cacheDir, "image_manager_disk_cache"),
            1,
            1,
            cacheSize
        )
        val snapShot = diskCache.get(safeKey)
        diskCache.close()
        return snapShot?.getFile(0)
    } catch (e: IOException) {
        e.printStackTrace()
        return null
    }
}
