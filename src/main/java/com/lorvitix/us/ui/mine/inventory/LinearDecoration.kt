/*
 * Gives each RecyclerView item spacing so that neighbours share one dividerWidth gap, half on each
 * side, while the first and last items get an outer margin of topMarginWidth, or dividerWidth when
 * that is null. The orientation chooses whether the top and bottom or the left and right offsets
 * are set.
 */
package com.lorvitix.us.ui.mine.inventory

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LinearDecoration(
    val dividerWidth: Int,
    val orientation: Int = RecyclerView.VERTICAL,
    val topMarginWidth: Int? = null,
    val topMarginNeed: Boolean = true,
    val bottomMarginNeed: Boolean = true
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val size = parent.adapter?.itemCount ?: 0
        if (orientation == LinearLayoutManager.VERTICAL) {
            // With topMarginNeed false, the first item gets only the half gap. For example,
            // dividerWidth 24 gives the first item 24 above it and 12 between items.
            if (topMarginNeed && position == 0) {
                outRect.top = topMarginWidth ?: dividerWidth
            } else {
                outRect.top = dividerWidth / 2
            }
            if (position != size - 1) {
                outRect.bottom = dividerWidth / 2
            } else {
                // When bottomMarginNeed is false, the last item's trailing offset stays as the
                // super call left it.
                if (bottomMarginNeed)
                    outRect.bottom = topMarginWidth ?: dividerWidth
            }
        } else {
            if (topMarginNeed && position == 0) {
                outRect.left = topMarginWidth ?: dividerWidth
            } else {
                outRect.left = dividerWidth / 2
            }
            if (position != size - 1) {
                outRect.right = dividerWidth / 2
            } else {
                if (bottomMarginNeed)
                    outRect.right = topMarginWidth ?: dividerWidth
            }
        }
    }
}
