/*
 * Builds the standard QMUI dialog: a white rounded panel with a title, an optional text body and a
 * cancel/confirm row. Each hook works only from the constructor values. A null title or null
 * content leaves that view out, and a null button text hides that button along with the divider.
 * The title and content may be styled CharSequences, and a SpannableStringBuilder body is made to
 * respond to taps on its links.
 */
package com.lorvitix.us.ui.dialog

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView
import com.lorvitix.us.R
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.setBottomMargin
import com.lorvitix.us.utils.extension.setTopMargin

/**
 *描述：UI规范默认弹窗样式（标题/内容/取消/确定）
 */
class DefaultDialogBuilder(
    val context: Context,
    val title:CharSequence? = "提示",
    val content:CharSequence? = null,
    val cancelText:String? = "取消",
    val confirmText:String? = "确定",
    val cancelBlock: () -> Unit = {},
    val confirmBlock: () -> Unit = {}
):QMUIDialogBuilder<DefaultDialogBuilder>(context){

    override fun onCreateDialogView(context: Context): QMUIDialogView {
        return QMUIDialogView(context).apply {
            setRadius(getDimen(R.dimen.dp_12).toInt())
            setBackgroundColor(getColorForId(R.color.white))
        }
    }

    // Left empty, so the base class's skin styling of the dialog view is skipped.
    override fun skinConfigDialogView(dialogView: QMUIDialogView) {
        //do nothing
    }

    override fun onCreateTitle(
        dialog: QMUIDialog,
        parent: QMUIDialogView,
        context: Context
    ): View? {

        return title?.let {
           View.inflate(context, R.layout.dialog_default_title_layout,null).apply {
               val titleView = findViewById<TextView>(R.id.dialogDefaultTitle)
                when(title){
                    is SpannableStringBuilder ->{
                        titleView.text = title
                    }
                    else ->{
                        titleView.text = title
                    }
                }
               // The close icon in the shared title layout is always hidden in this dialog.
               findViewById<ImageView>(R.id.closeBtn).visibility = View.GONE
               // Without a body, the title gets 34dp above and below, so a title-only dialog still
               // has vertical space before the buttons.
               if (content == null){
                   titleView.setTopMargin(getDimen(R.dimen.dp_34).toInt())
                   titleView.setBottomMargin(getDimen(R.dimen.dp_34).toInt())
               }
            }
        }
    }

    override fun onCreateContentLayoutParams(context: Context): ConstraintLayout.LayoutParams {
        // A width of 0 with both horizontal edges tied to the parent makes the content fill the
        // width between them.
        return ConstraintLayout.LayoutParams(0,wrapContent).apply {
            alignParentHor()
        }
    }

    override fun onCreateContent(
        dialog: QMUIDialog,
        parent: QMUIDialogView,
        context: Context
    ): View? {
       return content?.let {
           View.inflate(context,R.layout.dialog_default_content_layout,null).apply {
               val contentView = findViewById<TextView>(R.id.dialog_default_content)
               when(content){
                   is SpannableStringBuilder ->{
                       // LinkMovementMethod lets clickable spans in the text react to taps; the
                       // transparent highlight stops the tapped span from being tinted.
                       contentView.movementMethod = LinkMovementMethod.getInstance()
                       contentView.highlightColor = getColorForId(android.R.color.transparent)
                   }
               }
               // Set for every CharSequence type after the movement method; plain strings show as
               // static text.
               contentView.text = content
           }
       }
    }

    override fun onCreateOperatorLayout(
        dialog: QMUIDialog,
        parent: QMUIDialogView,
        context: Context
    ): View {
        // Unlike the custom-view builder, this always returns the row, so with both texts null an
        // empty button row remains.
        return  View.inflate(context, R.layout.dialog_bottom_action_layout,null).apply bottomAction@{
            findViewById<Button>(R.id.dialog_default_cancel_action).apply {
                if (cancelText == null){
                    visibility = View.GONE
                    this@bottomAction.findViewById<View>(R.id.dialog_divide_button_line).visibility = View.GONE
                }else{
                    text = cancelText
                    onClick {
                        // Dismisses before running the callback, matching the confirm button
                        // below.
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
