/*
 * Handles a tap on the Twitter button by passing the loaded news and ShareAction.Twitter to the
 * activity's view model.
 */
package com.lorvitix.us.ui.news.detail

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvitix.us.share.ShareAction

//分享Twitter点击事件
internal class ShareTwitterClickAction constructor(
    private val binder : ShareBottomSheetBinder,
    private val bottomSheetDialog : BottomSheetDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        // Nothing is shared until the activity holds news data, and nothing is shared while the
        // view model is null.
        binder.activity.newsDetailData?.let { newsDetailInfo ->
            binder.activity.haveLoadingViewModel?.shareNewsInfo(newsDetailInfo,
                ShareAction.Twitter,
                binder.activity)
        }
        bottomSheetDialog.dismiss()
    }
}
