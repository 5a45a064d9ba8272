/*
 * Lists filter previews for the photo editor. Each row shows a filter name and a shared thumbnail
 * rendered through a GPUImage lookup filter, whose table is the drawable at the same position in
 * filterList. chooseIndex marks the selected row, and a notify with the "choose" payload updates
 * only the selection, not the costly preview.
 */
package com.lorvitix.us.ui.photo.edit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter

/**
 * 滤镜列表：每项是滤镜名和用该滤镜渲染的缩略图，filterList 与名字按位置对应
 */
class FilterImageAdapter(
    private val uri: Uri?,
    private val bitmap: Bitmap?,
    private val filterList: MutableList<Int>
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.filter_image_item_layout) {

    /**
     * This is the adapter position of the selected filter, so the first row is selected at start.
     */
    var chooseIndex = 0

    /**
     * Built once, on the first bind, from bitmap; when bitmap is null it is decoded from the
     * stream at uri, which must then be non-null. It is cut to a centred square of dp_50 pixels,
     * so every row filters the same small image.
     */
    private val thumbnail: Bitmap by lazy {
        val source = bitmap ?: context.contentResolver.openInputStream(uri!!).use { BitmapFactory.decodeStream(it) }
        val size = context.resources.getDimensionPixelSize(R.dimen.dp_50)
        ThumbnailUtils.extractThumbnail(source, size, size)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.filterName, item)
        holder.getView<ImageView>(R.id.filterImage).isSelected = holder.adapterPosition == chooseIndex
        holder.setImageBitmap(R.id.filterImage, GPUImage(context).run {
            setFilter(GPUImageLookupFilter().apply {
                // The lookup table is decoded from the resource at the row's position, so
                // filterList needs at least as many entries as there are names.
                bitmap = BitmapFactory.decodeResource(context.resources, filterList[holder.adapterPosition])
            })
            getBitmapWithFilterApplied(thumbnail)
        })
    }

    /**
     * "choose" 只刷新选中状态
     */
    override fun convert(holder: BaseViewHolder, item: String, payloads: List<Any>) {
        // Any other payload leaves the row unchanged, because this override never falls back to
        // the full convert.
        if (payloads.contains("choose")) {
            holder.getView<ImageView>(R.id.filterImage).isSelected = holder.adapterPosition == chooseIndex
        }
    }
}
