/*
 * Clickable span that draws its text in a color resource without underline and forwards taps to a
 * replaceable listener.
 */
package com.lorvitix.us.custom_view.text_view

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.lorvitix.us.utils.extension.getColorForId

class CustomButtonSpan(
    onClickListener: View.OnClickListener,
    var colorId: Int
) : ClickableSpan() {

    var onClickListener: View.OnClickListener? = onClickListener

    override fun updateDrawState(ds: TextPaint) {
        // getColorForId runs on every redraw, so a new colorId applies at the next draw.
        ds.color = getColorForId(colorId)
        ds.isUnderlineText = false
    }

    override fun onClick(view: View) {
        onClickListener?.onClick(view)
    }
}
