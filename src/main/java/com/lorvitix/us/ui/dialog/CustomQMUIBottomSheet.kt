/*
 * Uses a caller-supplied view as the content of a QMUI bottom sheet, letting the caller configure
 * the sheet and view when the builder asks for its content.
 */
package com.lorvitix.us.ui.dialog

import android.content.Context
import android.view.View
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetBaseBuilder
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetRootLayout

class CustomQMUIBottomSheet(
    context: Context,
    val view: View,
    val block: QMUIBottomSheet.(sheet: View) -> Unit = { _ -> }
): QMUIBottomSheetBaseBuilder<CustomQMUIBottomSheet>(context) {

    override fun onCreateContentView(
        bottomSheet: QMUIBottomSheet,
        rootLayout: QMUIBottomSheetRootLayout,
        context: Context,
    ): View {
        // block runs with the sheet as receiver before the same view instance is returned.
        block(bottomSheet, view)
        return view
    }
}
