/*
 * Extension helpers that build and show the app's dialogs: confirm and cancel dialogs and
 * custom-layout dialogs through builder classes, one shared loading tip dialog, a full-height
 * bottom sheet and a tip dialog that can close itself. The loading dialog lives in a single
 * top-level variable shared by every activity, so showLoadingTipDialog and hideLoadingTipDialog
 * are meant to be used as a pair. The other dialogs are local to each call.
 */
package com.lorvitix.us.ui.dialog

import android.app.Activity
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.rxLifeScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.lorvitix.us.R
import com.lorvitix.us.utils.extension.screenHeight
import com.lorvitix.us.utils.log.XLog
import kotlinx.coroutines.delay

/**
 * 显示默认对话框
 */
fun Activity.showDefaultDialog(
    title: CharSequence = this.getString(R.string.dialog_default_title),
    content: CharSequence? = null,
    cancel: String? = this.getString(R.string.dialog_cancel_action),
    confirm: String? = this.getString(R.string.dialog_confirm_action),
    isCancelable: Boolean = true,
    confirmBlock: () -> Unit
) {
    // Only the touch-outside behaviour follows isCancelable here. confirmBlock is passed by name
    // because the builder's cancelBlock parameter sits before it.
    val dialog = DefaultDialogBuilder(
        this,
        title,
        content,
        cancel,
        confirm,
        confirmBlock = confirmBlock
    )
        .setCanceledOnTouchOutside(isCancelable)
        .create()
    dialog.show()
}

/**
 * 显示默认对话框
 */
fun Activity.showDefaultHaveCancelBlockDialog(
    title: CharSequence = this.getString(R.string.dialog_default_title),
    content: CharSequence? = null,
    cancel: String? = this.getString(R.string.dialog_cancel_action),
    confirm: String? = this.getString(R.string.dialog_confirm_action),
    isCancelable: Boolean = true,
    cancelBlock: () -> Unit,
    confirmBlock: () -> Unit
) {
    val dialog =
        DefaultDialogBuilder(
            this,
            title,
            content,
            cancel,
            confirm,
            cancelBlock = cancelBlock,
            confirmBlock = confirmBlock
        )
            .setCanceledOnTouchOutside(isCancelable)
            .create()
    dialog.show()
}

/**
 * 显示自定义布局对话框
 */
fun Activity.showCustomLayoutDialog(
    width: Int = wrapContent,
    height: Int = wrapContent,
    title: String = this.getString(R.string.dialog_default_title),
    @LayoutRes layout: Int,
    isShowTitleCloseBtn: Boolean = true,
    cancel: String? = null,
    confirm: String? = null,
    confirmBlock: () -> Unit = {},
    initContentBlock: (QMUIDialog, dialogView: View) -> Unit = { _: QMUIDialog, _: View -> },
) {
    // Touch-outside cancelling is always switched off for custom layouts, whatever the caller
    // wants. The dialog can still be closed from its buttons or the title close button.
    val dialog = CustomViewDialogBuilder(this, title, layout, initContentBlock, cancel, confirm, confirmBlock = confirmBlock)
        .setWidthAndHeight(width, height)
        .setIsShowCloseBtn(isShowTitleCloseBtn)
        .setCanceledOnTouchOutside(false)
        .create()
    dialog.show()
}


/**
 * 加载动画提示框。
 */
private var loading: QMUITipDialog? = null

/**
 * 显示加载框
 */
fun Activity.showLoadingTipDialog(
    defaultTip: String = this.getString(R.string.dialog_loading_tip),
    isCancelable: Boolean = true
) {
    // The dialog is only built when none exists. While one is alive, a later call reuses it, so a
    // new defaultTip, isCancelable or calling activity has no effect.
    if (loading == null) {
        loading = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(defaultTip)
            .create(isCancelable)
        // This clears the shared reference once the dialog really is hidden, for example after a
        // user cancel, so the next call builds a fresh dialog.
        loading!!.setOnDismissListener {
            if (loading?.isShowing != true) {
                loading = null
            }
        }
    }
    // This guard keeps show from being called again on a dialog that is already visible.
    if (!loading!!.isShowing) {
        loading!!.show()
    }
}

/**
 * 隐藏加载框
 */
fun hideLoadingTipDialog() {
    loading?.dismiss()
    // The reference is cleared at once, so a second hide call does nothing.
    loading = null
}

/**
 * 显示底部弹框
 */
fun AppCompatActivity.showBottomSheet(
    view: View,
    cancelPullDownGesture: Boolean = false,
    block: ((BottomSheet: BottomSheetDialog, View) -> Unit)? = null
) :BottomSheetDialog{
    val bottomSheet = BottomSheetDialog(this)
    // On any drag the sheet is forced back to expanded, so a pull-down gesture snaps back instead
    // of closing the sheet.
    val callback: BottomSheetCallback = object : BottomSheetCallback() {
        override fun onStateChanged(bottomSheetView: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                /// 当前状态为dragging 说明正在拽动 此时强制展开以锁住不释手时效果类似 STATE_SETTLING
                bottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }
    // With the peek height set to the screen height, the collapsed state already shows the whole
    // sheet.
    bottomSheet.behavior.peekHeight = screenHeight
    if (cancelPullDownGesture) {
        bottomSheet.behavior.addBottomSheetCallback(callback)
    }
    bottomSheet.setContentView(view)
    // block runs after the content is set and before show, so callers can wire up views inside the
    // sheet.
    block?.invoke(bottomSheet, view)
    bottomSheet.setOnDismissListener {
        if (cancelPullDownGesture) {
            bottomSheet.behavior.removeBottomSheetCallback(callback)
        }
    }
    // When the layout has no R.id.close, findViewById returns null. Assigning that to the non-null
    // View throws, and the exception is logged, so layouts without a close button still show.
    try {
        val closeBtn: View = view.findViewById(R.id.close)
        closeBtn.onClick {
            bottomSheet.dismiss()
            if (cancelPullDownGesture) {
                bottomSheet.behavior.removeBottomSheetCallback(callback)
            }
        }
    } catch (e: Exception) {
        XLog.e("未找到closeBtn " + e.message)
    }
    bottomSheet.show()
    return bottomSheet
}


/**
 * 显示提示框
 */
fun AppCompatActivity.showTipDialog(@LayoutRes layout: Int, duration: Int = 1500) {
    val dialog = CustomTipDialogBuilder(this)
        .setContent(layout)
        .create()
    dialog.show()
    // duration is in milliseconds, so 1500 closes the dialog after 1.5 s. Zero or a negative value
    // leaves it open until it is dismissed elsewhere.
    if (duration > 0) {
        rxLifeScope.launch {
            delay(duration.toLong())
            dialog.dismiss()
        }
    }
}
