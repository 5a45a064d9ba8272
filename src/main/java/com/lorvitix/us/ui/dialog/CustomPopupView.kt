/*
 * Shows a QMUI popup below a target view, using either a layout inflated from layoutId or the
 * given contentView. Each direct child, or a lone non-group view, gets a click handler that
 * dismisses the popup and then passes the clicked view's id to clickBlock. dismissBlock runs from
 * the popup's dismiss listener.
 */
package com.lorvitix.us.ui.dialog

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.core.view.iterator
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.lorvitix.us.R
import com.lorvitix.us.utils.extension.getDimen

fun AppCompatActivity.showPopupView(
    targetView: View,
    @LayoutRes layoutId: Int? = null,
    contentView: View? = null,
    showArrow: Boolean = true,
    dismissBlock: () -> Unit = {},
    clickBlock: (viewId: Int) -> Unit = {},
) {
    val context = this
    val popup = QMUIPopups.popup(context)
    // The inflated root is cast to ViewGroup, so layoutId must name a layout with a ViewGroup
    // root; only its direct children get handlers, not nested views.
    val layoutView = layoutId?.let { id ->
        (View.inflate(context, id, null) as ViewGroup).apply {
            children.forEach { view ->
                view.onClick {
                    popup.dismiss()
                    clickBlock(it.id)
                }
            }
        }
    }
    // contentView is wired only when no layoutId was given; if both are passed, contentView is
    // ignored here and below.
    if (layoutView == null) {
        if (contentView is ViewGroup) {
            for (view in contentView) {
                view.onClick {
                    popup.dismiss()
                    clickBlock(it.id)
                }
            }
        } else {
            contentView?.onClick {
                popup.dismiss()
                clickBlock(it.id)
            }
        }
    }
    popup.preferredDirection(QMUIPopup.DIRECTION_BOTTOM)
        .view(layoutView ?: contentView)
        .edgeProtection(getDimen(R.dimen.dp_20).toInt())
        .dimAmount(0.6f)
        .animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
        .arrow(showArrow)
        .onDismiss {
            dismissBlock()
        }
        .show(targetView)
}
