/*
 * Inflates the empty-list placeholder for a RecyclerView: a tip text plus an optional image.
 * Passing the list as parent with attachToRoot false gives the view that parent's layout params
 * but leaves attaching it to the caller.
 */
package com.lorvitix.us.ui.list_empty_view

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.lorvitix.us.R

/**
 * 列表空布局：提示文字，可选一张图
 */
fun RecyclerView.emptyView(
    tip: String,
    showImage: Boolean = true,
    @DrawableRes image: Int = R.mipmap.empty_message_img
): View = LayoutInflater.from(context).inflate(R.layout.list_empty_view_layout, this, false).apply {
    findViewById<TextView>(R.id.emptyTip).text = tip
    findViewById<ImageView>(R.id.emptyImg).apply {
        visibility = if (showImage) View.VISIBLE else View.GONE
        // The image is set even when hidden, so showImage alone decides whether it appears.
        setImageResource(image)
    }
}

/**
 * The extension and this wrapper compile to the same JVM parameter list, so this one is renamed to
 * emptyViewFor to avoid a clash.
 */
@JvmName("emptyViewFor")
fun emptyView(
    recyclerView: RecyclerView,
    tip: String,
    showImage: Boolean = true,
    @DrawableRes image: Int = R.mipmap.empty_message_img
): View = recyclerView.emptyView(tip, showImage, image)
