/*
 * Binds integral rows for the integral screen's grid and picks one of three displays from each
 * row's scoreOrigin. The activity sets currentIntegral before new data arrives, and that value
 * decides whether a prize row is drawn as reached. convert also marks only prize rows as selected,
 * which is the flag the activity's click listener checks before it acts.
 */
package com.lorvitix.us.ui.mine.sa_integral

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.integral.IntegralInfoListBean
import com.lorvitix.us.utils.extension.getDrawableForId

class SaIntegralListAdapter(layoutRes: Int) :
    BaseQuickAdapter<IntegralInfoListBean, BaseViewHolder>(layoutRes) {
    /**
     * View type ids: PRIZE is 0 and OFFLINE_STORE is 1, while TIAN_MAO_OR_OFFICIAL and NONE both
     * use DEFAULT, which is 2.
     */
    private val OFFLINE_STORE = 1
    private val DEFAULT = 2
    private var PRIZE = 0
    var currentIntegral = 0


    override fun getDefItemViewType(position: Int): Int = when (data[position].scoreOrigin) {
        IntegralInfoListBean.ScoreOrigin.OFFLINE_STORE -> OFFLINE_STORE
        IntegralInfoListBean.ScoreOrigin.PRIZE -> PRIZE
        IntegralInfoListBean.ScoreOrigin.TIAN_MAO_OR_OFFICIAL -> DEFAULT
        IntegralInfoListBean.ScoreOrigin.NONE -> DEFAULT
    }

    override fun convert(holder: BaseViewHolder, item: IntegralInfoListBean) {
        val img = holder.getView<ImageView>(R.id.saIntegralStateImg)
        val tag = holder.getView<View>(R.id.prizeTag)
        val triangle = holder.getView<View>(R.id.prizeTagTriangle)
        val position = holder.adapterPosition
        // Reset on every bind because holders are reused. Without it, a holder that last showed a
        // prize row would stay clickable when it shows another type.
        holder.itemView.isSelected = false
        when (getItemViewType(position)) {
            PRIZE -> {
                // A prize counts as reached when currentIntegral is at least its score. With 10
                // integral, a score-8 prize shows the can-receive image, plus the tag and triangle
                // if it has not been applied for. A score-12 prize shows neither.
                img.setBackgroundResource(if (currentIntegral >= item.score) R.mipmap.ribbit_can_receiver_prize_img else R.mipmap.ribbit_not_receiver_prize_img)
                tag.visibility = if (currentIntegral >= item.score && !item.hasApply)
                    View.VISIBLE else View.INVISIBLE
                triangle.visibility = if (currentIntegral >= item.score && !item.hasApply)
                    View.VISIBLE else View.INVISIBLE
                holder.itemView.isSelected = true
            }
            OFFLINE_STORE -> {
                tag.visibility = View.INVISIBLE
                triangle.visibility = View.INVISIBLE
                // This sets the image drawable, unlike the other types, which set the view
                // background.
                img.setImageDrawable(getDrawableForId(R.mipmap.pineapple_already_receiver_integral_img))
            }

            DEFAULT -> {
                tag.visibility = View.INVISIBLE
                triangle.visibility = View.INVISIBLE
                // hasApply picks between the already-received image and the not-received image.
                if (item.hasApply) {
                    img.setBackgroundResource(R.mipmap.ribbit_already_receiver_integral_img)
                } else {
                    img.setBackgroundResource(R.mipmap.ribbit_not_receiver_integral_img)
                }
            }
        }
    }

}
