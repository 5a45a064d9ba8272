/*
 * Binds each intro string to a page, setting its text and an image chosen by the page's adapter
 * position.
 */
package com.lorvitix.us.ui.splash

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R

class SplashVpAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // Positions 0 to 3 get splash1 to splash4, and every later position, including 4, gets
        // splash5.
        val resId: Int = when (holder.adapterPosition) {
            0 -> R.mipmap.splash1
            1 -> R.mipmap.splash2
            2 -> R.mipmap.splash3
            3 -> R.mipmap.splash4
            else -> R.mipmap.splash5
        }

        holder.setText(R.id.splashText, item).setImageResource(R.id.splashImage, resId)
    }
}
