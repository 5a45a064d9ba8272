/*
 * Binds each news item to a row by loading its cover image with a placeholder and filling in the
 * title, the introduction and the issue time.
 */
package com.lorvitix.us.ui.news.list

import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.news.NewsDataBean
import com.lorvitix.us.utils.extension.loadImage

class NewsListAdapter :
    BaseQuickAdapter<NewsDataBean, BaseViewHolder>(R.layout.news_list_item_layout) {

    override fun convert(holder: BaseViewHolder, item: NewsDataBean) {
        holder.getView<ImageView>(R.id.newsListImage).loadImage(path = item.coverUrl, placeholder = R.mipmap.news_list_placeholder)
        holder.setText(R.id.newsListTitle, item.title)
            .setText(R.id.newsListSubTitle, item.introduction)
            .setText(R.id.newsListTime, TimeUtils.millis2String(item.issueTime, "MM-dd-yyyy"))
    }
}
