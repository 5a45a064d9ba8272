/*
 * Binds each ThemeBean into a card with its name, introduction and cover image. It marks the card
 * whose id matches the theme id stored in shared preferences as the current theme.
 */
package com.lorvitix.us.ui.mine.theme.recommend_theme.item_fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.theme.ThemeBean
import com.lorvitix.us.utils.setImage
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil

/**
 * LoadMoreModule supplies the loadMoreModule that the item fragment uses for paging.
 */
class RecommendThemeAdapter : BaseQuickAdapter<ThemeBean, BaseViewHolder>(R.layout.recommend_theme_item_layout), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ThemeBean) {
        // The current-theme badge is visible only when the item id equals the stored id, and this
        // check runs on every bind.
        holder.setText(R.id.themeName, item.name)
            .setText(R.id.themeDesc, item.introduction)
            .setImage(R.id.themeImg, item.coverImg, R.mipmap.apply_prize_list_placeholder)
            .setVisible(R.id.currentThemeImg, item.id == useThemeId)
    }

    /**
     * The stored id is read on each access, so a rebind picks up a newly chosen theme. If nothing
     * is stored, "1" is used, which marks theme "1" as current.
     */
    private val useThemeId: String
        get() = SharedPreferencesUtil.getValue<String>("CURRENT_USER_THEME_ID", "1")
}
