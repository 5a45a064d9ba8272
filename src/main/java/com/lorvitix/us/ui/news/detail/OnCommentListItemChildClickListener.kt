/*
 * Callback through which a comment row reports the adapter, the clicked view and the row position.
 */
package com.lorvitix.us.ui.news.detail

import android.view.View
import android.widget.BaseAdapter

interface OnCommentListItemChildClickListener {
    fun onItemChildClick(adapter: BaseAdapter, view: View, position: Int)
}
