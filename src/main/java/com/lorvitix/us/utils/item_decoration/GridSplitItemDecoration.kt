/*
 * Gives each grid cell offsets so that the gaps between cells equal splitWidth horizontally and
 * splitHeight vertically, while the outer border uses the optional margins. getItemOffsets reads
 * the cell's adapter position and the adapter's item count, then hands both to getItemOffset.
 * getItemOffset sorts the position into a Direction by its column and row and fills a fresh Rect
 * for that case. Inner edges take half the split on each neighbour, so two adjacent halves make up
 * one split. An outer edge takes its margin, or the full split when that margin is null.
 */
package com.lorvitix.us.utils.item_decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lorvitix.us.utils.log.XLog

/**
 *
 * RecyclerView中间分割线，可设置item居中
 *
 */
class GridSplitItemDecoration constructor(
    private val splitWidth: Int = 0,
    private val splitHeight: Int = 0,
    private val spanCount: Int, private val marginTop: Int? = null, private val marginBottom: Int? = null, private val marginLeft: Int? = null, private val marginRight: Int? = null
) : RecyclerView.ItemDecoration() {

    /**
     * Direction 方向枚举
     * @property LEFT  左边
     * @property RIGHT 右边
     * @property TOP 上边
     * @property TOP_LEFT 左上角（第一条）
     * @property TOP_RIGHT 右上角
     * @property BOTTOM_LEFT 左下角
     * @property BOTTOM_RIGHT 右下角（最后一条）
     * @property NONE 中间无边距
     */
    enum class Direction {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        NONE
    }

    /**
     * 获取间距
     * @param position 数组下标
     * @param itemCount 数组总长度
     * @return Rect 间距
     */
    fun getItemOffset(position: Int, itemCount: Int): Rect {
        //方向的判断
        val direction =
            if (position % spanCount == 0) {
                // First column: position 0 is the top-left corner. Later rows compare their row
                // index with the row of the last item, itemCount - 1, to detect the bottom row.
                if (position == 0)
                    Direction.TOP_LEFT
                else if (position / spanCount == (itemCount - 1) / spanCount)
                    // With spanCount 3 and itemCount 7, the last row is 6 / 3 = 2, so position 6
                    // is BOTTOM_LEFT while position 3 (row 1) is LEFT.
                    Direction.BOTTOM_LEFT
                else
                    Direction.LEFT
            } else if (position % spanCount + 1 == spanCount) {
                // Last column, where position % spanCount equals spanCount - 1. A last-column cell
                // lies in the bottom row only when it is the final item, so comparing with
                // itemCount - 1 is enough: with spanCount 3, itemCount 6 makes position 5
                // BOTTOM_RIGHT, while itemCount 7 leaves it RIGHT.
                if (position == spanCount - 1)
                    Direction.TOP_RIGHT
                else if (position == itemCount - 1)
                    Direction.BOTTOM_RIGHT//最后一条
                else
                    Direction.RIGHT
            } else {
                // Middle columns: row 0 is TOP, the row holding the last item is BOTTOM, and any
                // other row is interior. With spanCount 3 and itemCount 8, position 4 (row 1) is
                // NONE and position 7 (row 2) is BOTTOM.
                if (position / spanCount == 0)
                    Direction.TOP
                else if (position / spanCount == (itemCount - 1) / spanCount)
                    Direction.BOTTOM
                else
                    Direction.NONE
            }


        //获取制定方向的间距
        val rect = Rect()
        // Each case sets every side that touches the outer border to its margin, or to the full
        // split when that margin is null. All other sides get half the split. For example,
        // splitWidth 10 with marginLeft null gives TOP_LEFT a left of 10 and a right of 5.
        when (direction) {
            Direction.TOP_LEFT -> {
                rect.top = marginTop ?: splitHeight//左上角第一条
                rect.left = marginLeft ?: splitWidth
                rect.right = splitWidth / 2
                rect.bottom = splitHeight / 2
                XLog.d("Direction.TOP_LEFT", "上"+ "${rect.run { top }}" + " 右" + "${rect.run { right }}" + " 下" + "${rect.run { bottom }}" + " 左" + "${rect.run { left }}"+" position"+"${position}")
            }

            Direction.TOP -> {
                rect.top = marginTop ?: splitHeight
                rect.left = splitWidth / 2
                rect.right = splitWidth / 2
                rect.bottom = splitHeight / 2

                XLog.d("Direction.TOP", "上"+ "${rect.run { top }}" + " 右" + "${rect.run { right }}" + " 下" + "${rect.run { bottom }}" + " 左" + "${rect.run { left }}"+" position"+"${position}")
            }
            Direction.TOP_RIGHT -> {
                rect.top = marginTop ?: splitHeight
                rect.left = splitWidth / 2
                rect.right = marginRight ?: splitWidth
                rect.bottom = splitHeight / 2
                XLog.d("Direction.TOP_RIGHT", "上"+ "${rect.run { top }}" + " 右" + "${rect.run { right }}" + " 下" + "${rect.run { bottom }}" + " 左" + "${rect.run { left }}"+" position"+"${position}")
            }
            Direction.LEFT -> {
                rect.top = splitHeight / 2
                rect.left = marginLeft ?: splitWidth
                rect.right = splitWidth / 2
                rect.bottom = splitHeight / 2
                XLog.d("Direction.LEFT", "上"+ "${rect.run { top }}" + " 右" + "${rect.run { right }}" + " 下" + "${rect.run { bottom }}" + " 左" + "${rect.run { left }}"+" position"+"${position}")
            }
            Direction.RIGHT -> {
                rect.top = splitHeight / 2
                rect.left = splitWidth / 2
                rect.right = marginRight ?: splitWidth
                rect.bottom = splitHeight / 2
                XLog.d("Direction.RIGHT", "上"+ "${rect.run { top }}" + " 右" + "${rect.run { right }}" + " 下" + "${rect.run { bottom }}" + " 左" + "${rect.run { left }}"+" position"+"${position}")
            }
            Direction.BOTTOM_LEFT -> {
                rect.top = splitHeight / 2
                rect.left = marginLeft ?: splitWidth
                rect.right = splitWidth / 2
                rect.bottom = marginBottom ?: splitHeight
                XLog.d("Direction.BOTTOM_LEFT", "上"+ "${rect.run { top }}" + " 右" + "${rect.run { right }}" + " 下" + "${rect.run { bottom }}" + " 左" + "${rect.run { left }}"+" position"+"${position}")
            }

            Direction.BOTTOM -> {
                rect.top = splitHeight / 2
                rect.left = splitWidth / 2
                rect.right = splitWidth / 2
                rect.bottom = marginBottom ?: splitHeight
                XLog.d("Direction.BOTTOM", "上"+ "${rect.run { top }}" + " 右" + "${rect.run { right }}" + " 下" + "${rect.run { bottom }}" + " 左" + "${rect.run { left }}"+" position"+"${position}")
            }

            Direction.BOTTOM_RIGHT -> {
                rect.top = splitHeight / 2
                rect.left = splitWidth / 2
                rect.right = marginRight ?: splitWidth
                rect.bottom = marginBottom ?: splitHeight
                XLog.d("Direction.BOTTOM_RIGHT", "上"+ "${rect.run { top }}" + " 右" + "${rect.run { right }}" + " 下" + "${rect.run { bottom }}" + " 左" + "${rect.run { left }}"+" position"+"${position}")
            }
            // With splitWidth 10 and splitHeight 8, this gives 5 left and right and 4 top and
            // bottom, so neighbouring cells add up to gaps of 10 and 8.
            Direction.NONE -> {
                rect.top = splitHeight / 2
                rect.left = splitWidth / 2
                rect.right = splitWidth / 2
                rect.bottom = splitHeight / 2
                XLog.d("Direction.NONE", "上"+ "${rect.run { top }}" + " 右" + "${rect.run { right }}" + " 下" + "${rect.run { bottom }}" + " 左" + "${rect.run { left }}"+" position"+"${position}")
            }
        }
        // A new Rect is built on every call, and getItemOffsets copies its values into outRect.
        return rect
    }

    /**
     * 重写父类方法返回间距
     * @param outRect 设置间距（重点）
     * @param view 被修饰View
     * @param parent recycleView
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The base call zeroes outRect, and those zero offsets stay in place when the early return
        // below is taken.
        super.getItemOffsets(outRect, view, parent, state)
        //获取recycleView子View的编号
        val index = parent.getChildAdapterPosition(view)
        //获取数组的所有item长度
        val itemCount = parent.adapter?.let {
            // A missing adapter maps to -1, which makes the check below skip setting offsets.
            adapter -> adapter.itemCount
        } ?: -1

        //没有adapter时不设置间距
        if (itemCount == -1) return
        //设置间距
        outRect.set(getItemOffset(index, itemCount))
    }

}
