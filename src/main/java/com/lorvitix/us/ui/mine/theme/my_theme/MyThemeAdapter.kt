/*
 * Binds locally stored themes into a grid item layout. The theme with id "1" gets a bundled image,
 * and the others get an image loaded from their themeImg value. An item shows the current-theme
 * marker when its id equals the id saved under CURRENT_USER_THEME_ID.
 */
package com.lorvitix.us.ui.mine.theme.my_theme

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.dao.LocalTheme
import com.lorvitix.us.utils.setImage
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil

class MyThemeAdapter :
    BaseQuickAdapter<LocalTheme, BaseViewHolder>(R.layout.recommend_theme_item_layout) {

    /**
     * Read again on every bind rather than cached, so notifyDataSetChanged after the preference
     * changes moves the marker; "1" is the fallback when nothing is saved.
     */
    private fun getUseThemeId() =
        SharedPreferencesUtil.getValue<String>("CURRENT_USER_THEME_ID", "1")

    override fun convert(holder: BaseViewHolder, item: LocalTheme) {
        if (item.themeId == "1") {
            //如果是默认主题的话
            holder.setText(R.id.themeName, item.themeName).setText(R.id.themeIntroduction, item.introduction)
                .setImageResource(R.id.themeImg, R.mipmap.my_default_theme)
                .setVisible(R.id.currentThemeImg, item.themeId == getUseThemeId())
        } else {
            //其他主题的话，加载主题图片
            holder.setText(R.id.themeName, item.themeName).setText(R.id.themeIntroduction, item.introduction)
                .setImage(R.id.themeImg, item.themeImg, R.mipmap.apply_prize_list_placeholder)
                .setVisible(R.id.currentThemeImg, item.themeId == getUseThemeId())
        }

    }
}
