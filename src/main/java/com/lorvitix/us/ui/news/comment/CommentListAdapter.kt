/*
 * Binds each comment with the parent adapter's convert first. The two views are then forced gone
 * on every row, which overrides any visibility the parent set for them.
 */
package com.lorvitix.us.ui.news.comment

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.news.CommentBean
import com.lorvitix.us.ui.news.detail.NewsDetailCommentAdapter

/**
 * All comments of one news item: the detail screen's comment row without the preview's section
 * labels and "more" buttons.
 */
class CommentListAdapter : NewsDetailCommentAdapter() {
    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        super.convert(holder, item)
        holder.setGone(R.id.excellentCommentLayout, true).setGone(R.id.moreCommentAction, true)
    }
}
