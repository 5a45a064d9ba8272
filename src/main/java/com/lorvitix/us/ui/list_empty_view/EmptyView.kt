package com.lorvitix.us.ui.list_empty_view

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The view a list shows while it has no rows: the tip, with the picture above it when showImage.
 */
fun RecyclerView.emptyView(tip: String, showImage: Boolean = true, imageRes: Int? = null): View =
    LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
        if (showImage && imageRes != null) {
            addView(ImageView(context).apply { setImageResource(imageRes) })
        }
        addView(TextView(context).apply {
            text = tip
            gravity = Gravity.CENTER
            setPadding(0, 48, 0, 48)
        })
    }
