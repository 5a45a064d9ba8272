/*
 * Sets grid item offsets from the adapter position: the first row and the outer columns get
 * margin, or dividerWidth when margin is null. Inner sides get half the divider, so two neighbours
 * add up to one divider.
 */
package com.lorvitix.us.utils.item_decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

//recyclerview item 的间距
class GridItemDecoration constructor(private val dividerWidth: Int = 0,
                                     private val mSpanCount: Int, private val margin: Int? = null
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        //下方间隔
        outRect.bottom = dividerWidth
        // Integer division gives the row; with mSpanCount 3, position 2 is row 0 and gets the top
        // margin.
        outRect.top=if (position / mSpanCount == 0) (margin?:dividerWidth) else 0

        outRect.left = if(position % mSpanCount == 0) (margin?:dividerWidth) else dividerWidth/2

        // The last column is the right edge and takes the margin.
        outRect.right = if((position % mSpanCount) == mSpanCount - 1) (margin?:dividerWidth) else dividerWidth/2
    }

}
