/*
 * A Matisse filter for images only. It refuses an image larger than maxBytes with a message that
 * gives the limit in megabytes.
 */
package com.lorvitix.us.utils.matisse

import android.content.Context
import com.lorvitix.us.R
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item

/**
 * 图片大小过滤：超过 maxBytes 的图片不可选
 */
class MatisseSizeFilter(private val maxBytes: Int) : Filter() {

    override fun constraintTypes(): Set<MimeType> = MimeType.ofImage()

    override fun filter(context: Context, item: Item): IncapableCause? =
        if (item.size > maxBytes) {
            // Integer division rounds down: 5242880 shows 5, and 1500000 shows 1.
            IncapableCause(context.getString(R.string.photo_size_exceed_max, (maxBytes / 1024 / 1024).toString()))
        } else {
            null
        }
}
