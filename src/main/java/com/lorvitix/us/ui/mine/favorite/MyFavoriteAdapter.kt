/*
 * Binds one favourited news item per row: title, introduction, issue date and cover image.
 * Registering the cancel view in init makes taps on it reach the activity's child-click listener,
 * which uses the row position to cancel that favourite.
 */
package com.lorvitix.us.ui.mine.favorite

import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.news.NewsDataBean
import com.lorvitix.us.utils.extension.loadImage

class MyFavoriteAdapter : BaseQuickAdapter<NewsDataBean, BaseViewHolder>(R.layout.my_favorite_item) {
    init {
        addChildClickViewIds(R.id.cancelCollect)
    }

    override fun convert(holder: BaseViewHolder, item: NewsDataBean) {
        holder.setText(R.id.favoriteTitle, item.title)
            .setText(R.id.favoriteIntro, item.introduction)
            .setText(R.id.favoriteTime, TimeUtils.millis2String(item.issueTime, "MM-dd-yyyy"))
        holder.getView<ImageView>(R.id.favoriteCover).loadImage(path = item.coverUrl, placeholder = R.mipmap.account_cover_placeholder)
    }
}
