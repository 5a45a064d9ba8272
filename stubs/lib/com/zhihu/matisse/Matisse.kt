// Stand-in for Matisse (the one served fork is support-library based): only the members this app calls.
package com.zhihu.matisse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.entity.Item

/**
 * Picks images with the system picker (ACTION_GET_CONTENT). [obtainResult] reads the picker's
 * uris and applies the limits of the last selection: MIME types, count and filters.
 */
class Matisse private constructor(private val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>): SelectionCreator {
        SelectionCreator.spec = SelectionCreator.Spec(activity.applicationContext, mimeTypes)
        return SelectionCreator(activity, SelectionCreator.spec!!)
    }

    companion object {
        @JvmStatic
        fun from(activity: Activity) = Matisse(activity)

        /** The picked uris, after the limits of the selection that started the picker. */
        @JvmStatic
        fun obtainResult(data: Intent?): List<Uri> {
            if (data == null) return emptyList()
            val picked = data.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
                ?: listOfNotNull(data.data)
            // With no selection recorded in this process the uris come back unchecked; Matisse
            // reads its result from the intent alone.
            val spec = SelectionCreator.spec ?: return picked
            val resolver = spec.context.contentResolver
            val accepted = ArrayList<Uri>()
            for (uri in picked) {
                // Uris past maxSelectable are dropped after the picker returns, while Matisse
                // stops the user from checking more than that in its grid.
                if (accepted.size >= spec.maxSelectable) break
                val mimeType = resolver.getType(uri)
                // Items the resolver gives no type for pass this check; Matisse's grid only lists
                // media of the chosen types.
                if (mimeType != null && spec.mimeTypes.none { it.mimeTypeName == mimeType }) continue
                val size = resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
                    if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else -1L
                } ?: -1L
                val item = Item(uri, mimeType, size)
                val cause = spec.filters.firstNotNullOfOrNull { if (it.needFiltering(item)) it.filter(spec.context, item) else null }
                // A refused item is only reported after picking, while Matisse shows the cause
                // when the item is tapped and leaves it unchecked.
                if (cause != null) Toast.makeText(spec.context, cause.message, Toast.LENGTH_SHORT).show()
                else accepted.add(uri)
            }
            return accepted
        }
    }
}

/**
 * The picker options. The look (colours, span, theme, engine, orientation) belongs to the system
 * picker; camera capture is not offered by it.
 */
class SelectionCreator internal constructor(private val activity: Activity, private val spec: Spec) {
    internal class Spec(val context: Context, val mimeTypes: Set<MimeType>) {
        var maxSelectable = 1
        val filters = mutableListOf<Filter>()
    }

    fun showSingleMediaType(showSingleMediaType: Boolean) = this
    fun capture(enable: Boolean) = this
    fun captureStrategy(captureStrategy: CaptureStrategy) = this
    fun countable(countable: Boolean) = this
    fun maxSelectable(maxSelectable: Int) = apply { spec.maxSelectable = maxSelectable }
    fun spanCount(spanCount: Int) = this
    fun sureBtnColor(color: Int) = this
    fun centerTitleColor(color: Int) = this
    fun bottomPhotoColor(color: Int, text: String) = this
    fun closeBtnImage(drawable: Drawable?) = this
    fun restrictOrientation(orientation: Int) = this
    fun thumbnailScale(scale: Float) = this
    fun theme(themeId: Int) = this
    fun imageEngine(imageEngine: ImageEngine) = this
    fun addFilter(filter: Filter) = apply { spec.filters.add(filter) }

    fun forResult(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType(if (spec.mimeTypes.size == 1) spec.mimeTypes.first().mimeTypeName else "image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, spec.maxSelectable > 1)
            .putExtra(Intent.EXTRA_MIME_TYPES, spec.mimeTypes.map { it.mimeTypeName }.toTypedArray())
        activity.startActivityForResult(intent, requestCode)
    }

    internal companion object {
        /** The selection of the picker last started (read back by Matisse.obtainResult). */
        var spec: Spec? = null
    }
}
