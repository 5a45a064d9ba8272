/*
 * Binds the report sheet for one comment. When confirm is pressed, it sends the label of the
 * checked cause, with the comment id and the activity's informationId, as a report request through
 * the viewModel.
 */
package com.lorvitix.us.ui.news.detail

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R

internal class ReportSheetBinder(
    private val activity: NewsDetailExcellentCommentActivity,
    private val commentId: String
) : (BottomSheetDialog, View) -> Unit {

    override fun invoke(bottomSheetDialog: BottomSheetDialog, view: View) {
        val reportCauseGroup = view.findViewById<RadioGroup>(R.id.reportCauseGroup)
        view.findViewById<View>(R.id.confirmBtn).onClick {
            bottomSheetDialog.dismiss()
            // The checked button is looked up when confirm is pressed, so the choice made last is
            // the one sent, and its label text becomes the cause.
            val radio =
                view.findViewById<RadioButton>(reportCauseGroup.checkedRadioButtonId)
            activity.viewModel?.requestReportComment(
                cause = radio.text.toString(),
                commentId = commentId,
                informationId = activity.informationId
            )
        }
    }
}
