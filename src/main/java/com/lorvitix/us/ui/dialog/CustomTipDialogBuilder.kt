/*
 * Builds a QMUI tip dialog whose content comes from a layout resource; create inflates it with the
 * dialog's own context and sets it as the dialog's content view.
 */
package com.lorvitix.us.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

class CustomTipDialogBuilder(val mContext: Context) {
    private var mContentLayoutId = 0

    fun setContent(layoutId: Int): CustomTipDialogBuilder {
        mContentLayoutId = layoutId
        return this
    }

    fun create(): QMUITipDialog {
        val dialog = QMUITipDialog(mContext)
        val inflater = LayoutInflater.from(dialog.context)
        // setContent must be called first, since mContentLayoutId starts at 0.
        val contentView = inflater.inflate(mContentLayoutId, null, false)
        dialog.setContentView(contentView)
        return dialog
    }
}
