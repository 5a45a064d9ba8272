/*
 * Binds each help item to a row layout supplied by the caller, showing only the item's topic in
 * semibold text in the usingHelpQuestion view.
 */
package com.lorvitix.us.ui.mine.using_help

import android.widget.TextView
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.user.UseHelpBean
import com.lorvitix.us.utils.extension.setTextSemibold

class UsingHelpAdapter(@LayoutRes layoutResId: Int) :
    BaseQuickAdapter<UseHelpBean, BaseViewHolder>(layoutResId = layoutResId) {

    override fun convert(holder: BaseViewHolder, item: UseHelpBean) {
        holder.getView<TextView>(R.id.usingHelpQuestion).run {
            setTextSemibold()
            text = item.topic
        }
    }
}
