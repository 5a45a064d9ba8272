/*
 * Fills one list row per mileage badge from the item's ifReach and ifReceive flags. The row shows
 * one of three states: already received, reached but not yet received, or not reached. Only a
 * reached badge that has not been received gets an enabled claim button. A badge that is not
 * reached is shown with a grey image.
 */
package com.lorvitix.us.ui.mine.sa_integral.mileage

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.mileage.MileageListBean
import com.lorvitix.us.utils.setImage
import com.lorvitix.us.utils.setSelect
import com.lorvitix.us.utils.extension.ColorfulToGrey
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getString

class MileageBadgeAdapter : BaseQuickAdapter<MileageListBean.Mileage, BaseViewHolder>(R.layout.mileage_list_item_layout) {

    override fun convert(holder: BaseViewHolder, item: MileageListBean.Mileage) {
        // ifReceive is checked first, so an item with both flags true shows the already-received
        // text. ifReach=true with ifReceive=false gives the receive text, and anything else gives
        // not-met.
        val confirmBadgeBtnText = when {
            item.ifReceive -> getString(R.string.mileage_badge_already_receive)
            item.ifReach -> getString(R.string.mileage_badge_receive)
            else -> getString(R.string.mileage_badge_not_met)
        }
        // The button's selected state is always the opposite of its enabled state: reach=true and
        // receive=false gives enabled and unselected. The check image shows only for reached
        // badges, and its selection follows used. The label is FF8EA2 when either flag is set,
        // otherwise 80779B.
        holder.setText(R.id.badgeLabel, item.name)
            .setText(R.id.badgeActionLabel, item.condition)
            .setVisible(R.id.badgeCheckImg, item.ifReach)
            .setSelect(R.id.badgeCheckImg, item.used)
            .setText(R.id.confirmBadgeBtnText, confirmBadgeBtnText)
            .setEnabled(R.id.confirmBadgeBtnText, item.ifReach && !item.ifReceive)
            .setSelect(R.id.confirmBadgeBtnText, item.ifReceive || !item.ifReach)
            .setImage(
                R.id.badgeImg,
                item.mileageImg,
                R.mipmap.mileage_placeholder,
                transform = if (item.ifReach) null else ColorfulToGrey()
            )
            .setTextColor(R.id.badgeLabel, if (item.ifReach || item.ifReceive) getColorForId(R.color.color_FF8EA2) else getColorForId(R.color.color_80779B))
    }
}
