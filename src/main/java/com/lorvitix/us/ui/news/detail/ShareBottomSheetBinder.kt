/*
 * Fills a share bottom sheet when invoked with the dialog and its sheet view, giving each of five
 * share buttons its own action object. Each action keeps this binder, to reach the activity's news
 * data and view model, and keeps the dialog so it can close it after the tap.
 */
package com.lorvitix.us.ui.news.detail

import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R

internal class ShareBottomSheetBinder constructor(
    val activity : NewsDetailExcellentCommentActivity) : (BottomSheetDialog, View) -> Unit {
    /**
     * Every id must exist in the sheet layout: each lookup uses !!, and a missing one throws
     * before the later buttons are bound.
     */
    override fun invoke(dialog: BottomSheetDialog, bottomSheet: View) {
        //绑定分享的各个点击事件
        bottomSheet.findViewById<FrameLayout>(R.id.shareWhatsAppAction)!!.onClick(block = ShareWhatsAppClickAction(binder = this,bottomSheetDialog= dialog))
        bottomSheet.findViewById<FrameLayout>(R.id.shareLineAction)!!.onClick(block = ShareLineClickAction(binder = this,bottomSheetDialog= dialog))
        bottomSheet.findViewById<FrameLayout>(R.id.shareTwitterAction)!!.onClick(block = ShareTwitterClickAction(binder = this,bottomSheetDialog= dialog))
        bottomSheet.findViewById<FrameLayout>(R.id.shareFacebookAction)!!.onClick(block = ShareFacebookClickAction(binder = this,bottomSheetDialog= dialog))
        bottomSheet.findViewById<FrameLayout>(R.id.shareSystemAction)!!.onClick(block = ShareSystemClickAction(binder = this,bottomSheetDialog= dialog))
    }
}
