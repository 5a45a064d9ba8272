/*
 * Binds one album row: a wall background sized by screen aspect ratio, the series image, a cabinet
 * of twelve doll slots and a special container of extra slots. Visible dolls fill cabinet slots in
 * list order, those past the twelfth take the first special slots, and concealed dolls fill the
 * special slots after those. Every filled slot's click passes its doll and slot index to
 * itemClickCallBack. Since holders are reused, convert first hides the cabinet images and re-shows
 * every special slot and child before filling them.
 */
package com.lorvitix.us.ui.photo.album

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.get

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.model.photo.DollAlbumBean
import com.lorvitix.us.utils.setImage
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.screenRatio
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.setBottomMargin
import com.lorvitix.us.utils.extension.setHeight
import com.lorvitix.us.utils.extension.setWidth

class AlbumListAdapter :
    BaseQuickAdapter<DollAlbumBean, BaseViewHolder>(R.layout.fragment_album_item) {

    /**
     * Defaults to a no-op; for concealed dolls the index passed is the slot's position in the
     * special container, not the doll's position in the concealed list.
     */
    var itemClickCallBack: (DollAlbumBean.DollRsp, Int) -> Unit = { _, _ -> }

    override fun convert(holder: BaseViewHolder, item: DollAlbumBean) {
        val wallBg = holder.getView<ConstraintLayout>(R.id.wallBg)
        val albumImage = holder.getView<ImageView>(R.id.albumImage)
        val cabinetImage = holder.getView<ConstraintLayout>(R.id.cabinetImage)
        // Clears whatever a previous binding showed, so cabinet slots without a doll stay hidden.
        cabinetImage.children.filterIsInstance<ImageView>().forEach {
            it.visibility = View.INVISIBLE
        }

        // For example a ratio of 1.78 gets the shorter 375:591 wall, a 16dp bottom margin and an
        // album image at 80% of 240×118dp.
        if (screenRatio in 1.5..1.9) {
            wallBg.setBackgroundResource(R.mipmap.wooden_wall)
            (wallBg.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = ("375:591")
            cabinetImage.setBottomMargin(getDimen(R.dimen.dp_16).toInt())
            albumImage.setHeight = (getDimen(R.dimen.dp_118) * 0.8).toInt()
            albumImage.setWidth = (getDimen(R.dimen.dp_240) * 0.8).toInt()
        } else {
            wallBg.setBackgroundResource(R.mipmap.wooden_wall)
            (wallBg.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = ("375:683")
            cabinetImage.setBottomMargin(getDimen(R.dimen.dp_50).toInt())
            albumImage.setHeight = getDimen(R.dimen.dp_118).toInt()
            albumImage.setWidth = getDimen(R.dimen.dp_240).toInt()
        }

        holder.setImage(R.id.albumImage, item.baseInfo.seriesImg)

        val specialDollContainer = holder.getView<ConstraintLayout>(R.id.specialDollContainer)

        // Splits the list on ifConceal, keeping the original order in both parts.
        val dolls = item.dollRspList.filter { !it.ifConceal }
        val dollsConceal = item.dollRspList.filter { it.ifConceal }

        // Ordinary dolls beyond the first 12 go into the special container
        val overflowDolls = if (dolls.size > 12) {
            // For example 15 visible dolls leave 3 overflow dolls, list indices 12 to 14.
            dolls.subList(12, dolls.size)
        } else {
            null
        }

        var occupyNum = 0
        // Undoes the GONE and INVISIBLE states a previous binding may have set.
        specialDollContainer.children.forEach { slot ->
            slot.visibility = View.VISIBLE
            (slot as ConstraintLayout).children.forEach { it.visibility = View.VISIBLE }
        }
        // Each of the first overflow-sized slots shows its doll in child 0, dimmed to half opacity
        // without a mood card, and hides the other children; occupyNum counts these slots, so
        // overflow beyond the slot count is not shown.
        specialDollContainer.children.forEachIndexed { index, view ->
            if (index < (overflowDolls?.size ?: 0)) {
                ++occupyNum
                view as ConstraintLayout
                view.children.forEachIndexed { i, view2 ->
                    if (i == 0) {
                        view2 as ImageView
                        view2.loadImage(path = overflowDolls?.get(index)?.dollImg, placeholder = R.mipmap.doll_placeholder)
                        view2.alpha = if (overflowDolls?.get(index)?.hasMoodCard == true) 1f else 0.5f
                    } else {
                        view2.visibility = View.GONE
                    }
                }
            }
        }

        // Child index of cabinetImage is the doll index, so each child under 12 that gets a doll
        // must be an ImageView or the cast throws.
        dolls.forEachIndexed { index, dollRsp ->
            if (index < 12) {
                cabinetImage[index].onClick {
                    itemClickCallBack(dollRsp, index)
                }
                val mDollImg = cabinetImage[index] as ImageView

                if (!dollRsp.hasMoodCard) {
                    // 显示灰色效果
                    mDollImg.alpha = 0.5f
                } else {
                    mDollImg.alpha = 1f
                }
                mDollImg.visibility = View.VISIBLE
                mDollImg.loadImage(path = dollRsp.dollImg, placeholder = R.mipmap.doll_placeholder)
            }
        }
        // Second pass: wires clicks on overflow slots, then fills the following slots with
        // concealed dolls.
        specialDollContainer.children.forEachIndexed { index, view ->
            if (index < occupyNum) {
                view.onClick {
                    itemClickCallBack(overflowDolls!![index], index)
                }
            } else {
                // With occupyNum 3 and two concealed dolls, slots 3 and 4 show concealed dolls 0
                // and 1, and slot 5 onward is hidden.
                if (index - occupyNum < dollsConceal.size) {
                    view.visibility = View.VISIBLE
                    var ivDoll: ImageView? = null
                    view as ConstraintLayout
                    // Child 0 is taken as the image, but it is left untouched if any later child
                    // is GONE.
                    view.children.forEachIndexed { i, view2 ->
                        if (i == 0) {
                            ivDoll = view2 as ImageView
                        } else {
                            if (view2.visibility == View.GONE) {
                                ivDoll = null
                            }
                        }
                    }
                    ivDoll?.apply {
                        val isUseImg = dollsConceal[index - occupyNum].ifUseConcealImg
                        // A conceal image is always fully opaque; a plain doll image is dimmed
                        // without a mood card.
                        alpha = if (isUseImg) 1f else if (dollsConceal[index - occupyNum].hasMoodCard) 1f else 0.5f
                        val concealImg = (if (isUseImg) {
                            dollsConceal[index - occupyNum].dollConcealImg
                        } else {
                            dollsConceal[index - occupyNum].dollImg
                        }).ifEmpty { "" }
                        loadImage(path = concealImg, placeholder = R.mipmap.doll_placeholder)
                    }
                    view.onClick {
                        itemClickCallBack(dollsConceal[index - occupyNum], index)
                    }
                } else {
                    // With no overflow, unused slots collapse; otherwise they keep their space but
                    // are not drawn.
                    view.visibility = if (occupyNum == 0) View.GONE else View.INVISIBLE
                }
            }
        }
    }


}
