/*
 * Handles a tap on the WhatsApp entry of a news share sheet: it passes the loaded news data to the
 * view model of the binder's activity with the WhatsApp action, then closes the sheet.
 */
package com.lorvitix.us.ui.news.detail

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvitix.us.share.ShareAction

internal class ShareWhatsAppClickAction(
    private val binder: ShareBottomSheetBinder,
    private val bottomSheetDialog: BottomSheetDialog
) : (View) -> Unit {
    /**
     * This is read through the binder on every access and is not stored.
     */
    private val activity get() = binder.activity

    /**
     * Shares to WhatsApp only when news detail data has loaded; the sheet is dismissed either way.
     */
    override fun invoke(view: View) {
        activity.newsDetailData?.let { info ->
            activity.haveLoadingViewModel?.shareNewsInfo(
                info,
                ShareAction.WhatsApp,
                activity
            )
        }
        bottomSheetDialog.dismiss()
    }
}
