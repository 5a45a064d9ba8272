/*
 * Builds a QMUI dialog around a caller-supplied content layout, with a white rounded panel, an
 * optional title bar with a close icon and an optional cancel/confirm button row. The constructor
 * fixes the texts, the layout and the callbacks, and the chainable setters change the size and
 * whether the close icon shows. The overridden hooks read these fields when the dialog is created,
 * so the setters must be called before building. A null title, or a null button text, leaves that
 * part out.
 */
package com.lorvitix.us.ui.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder
import com.qmuiteam.qmui.widget.dialog.QMUIDialogRootLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView
import com.lorvitix.us.R
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getDimen

/**
 *描述：自定义样式弹窗
 */
class CustomViewDialogBuilder(
    val context: Context,
    val title:String? = "提示",
    val contentLayout: Int,
    val initContentLayoutBlock: QMUIDialog.(View) -> Unit,
    val cancelText:String? = "取消",
    val confirmText:String? = "确定",
    val cancelBlock: () -> Unit = {},
    val confirmBlock: () -> Unit = {}
    ):QMUIDialogBuilder<CustomViewDialogBuilder>(context){
    // Defaults to wrap-content; the same width and height go into both the dialog's FrameLayout
    // params and the content's ConstraintLayout params.
    private var contentWidth = wrapContent
    private var contentHeight = wrapContent
    private var isShowCloseBtn:Boolean = true

    // Returns this so it can be chained with the base builder's calls; the values take effect only
    // if set before the dialog is built.
    fun setWidthAndHeight(width:Int,height:Int):CustomViewDialogBuilder{
        this.contentWidth = width
        this.contentHeight = height
        return this
    }

    fun setIsShowCloseBtn(isShowCloseBtn:Boolean):CustomViewDialogBuilder{
        this.isShowCloseBtn = isShowCloseBtn
        return this
    }

    override fun onCreateDialogView(context: Context): QMUIDialogView {
        return QMUIDialogView(context).apply {
            setBackgroundColor(getColorForId(R.color.color_FFFFFF))
            setRadius(getDimen(R.dimen.dp_12).toInt())
        }
    }

    override fun configRootLayout(rootLayout: QMUIDialogRootLayout) {
        // Uses the builder's stored root view rather than the parameter, giving a 24dp horizontal
        // inset on each side.
        mRootView?.setInsetHor(getDimen(R.dimen.dp_24).toInt())
    }

    override fun onCreateDialogLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(contentWidth,contentHeight)
    }

    override fun onCreateTitle(
        dialog: QMUIDialog,
        parent: QMUIDialogView,
        context: Context
    ): View? {
        // A null title means no title view is created; the close icon only dismisses the dialog
        // and never runs cancelBlock.
        return title?.let {
           View.inflate(context, R.layout.dialog_default_title_layout,null).apply {
               findViewById<TextView>(R.id.dialogDefaultTitle).text = it
               findViewById<ImageView>(R.id.closeBtn).apply {
                   visibility = if (isShowCloseBtn) View.VISIBLE else View.GONE
                   onClick {
                       dialog.dismiss()
                   }
               }
           }
        }
    }

    override fun onCreateContentLayoutParams(context: Context): ConstraintLayout.LayoutParams {
        return  ConstraintLayout.LayoutParams(contentWidth,contentHeight).apply {
            startToStart = constraintParentId
            endToEnd = constraintParentId
            // Keeps a wrap-content height within the constraints, so tall content does not grow
            // past its parent.
            constrainedHeight = true
        }
    }

    override fun onCreateContent(
        dialog: QMUIDialog,
        parent: QMUIDialogView,
        context: Context
    ): View {
       // Inflated without a parent, then passed to initContentLayoutBlock with the dialog as
       // receiver, so the block can bind the views and dismiss the dialog itself.
       return View.inflate(context,contentLayout,null).also {
           initContentLayoutBlock(dialog,it)
       }
    }

    override fun onCreateOperatorLayout(
        dialog: QMUIDialog,
        parent: QMUIDialogView,
        context: Context
    ): View? {
        // With both texts null, no button row is created at all.
        if (cancelText == null && confirmText == null){
            return null
        }
        return View.inflate(context, R.layout.dialog_bottom_action_layout,null).apply bottomAction@{
            findViewById<Button>(R.id.dialog_default_cancel_action).apply {
                if (cancelText == null){
                    visibility = View.GONE
                    // Hiding either button also hides the divider between them, leaving one button
                    // across the row.
                    this@bottomAction.findViewById<View>(R.id.dialog_divide_button_line).visibility = View.GONE
                }else{
                    text = cancelText
                    onClick {
                        // Dismisses first and then runs the callback, so the callback runs while
                        // the dialog is already closing.
                        dialog.dismiss()
                        cancelBlock()
                    }
                }
            }
            findViewById<Button>(R.id.dialog_default_confirm_button).apply {
                if (confirmText == null){
                    visibility = View.GONE
                    this@bottomAction.findViewById<View>(R.id.dialog_divide_button_line).visibility = View.GONE
                }else{
                    text = confirmText
                    onClick {
                        dialog.dismiss()
                        confirmBlock()
                    }
                }
            }
        }
    }
}
