/*
 * Shows text cut to a line limit with a tappable expand label and, once tapped, the full text with
 * a tappable collapse label. Callers set initWidth first, then call setCloseText; each state is
 * measured by laying out plain strings in a StaticLayout at that width. The two label spannables
 * are built lazily and reused, and originText keeps the full string so each label's click can
 * rebuild the other state.
 */
package com.lorvitix.us.custom_view.text_view

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.lorvitix.us.R

class AutoTextView : AppCompatTextView {

    /**
     * Line limit kept for API levels below 16, where setCloseText cannot read maxLines back from
     * the view.
     */
    var mMaxLines = 2

    var onOpenClickListener: View.OnClickListener? = null

    val TEXT_EXPAND = " OpenX"
    val TEXT_CLOSE = " CloseX"

    var SPAN_CLOSE: SpannableStringBuilder? = null
    var SPAN_EXPAND: SpannableStringBuilder? = null

    /**
     * Full view width in pixels used for measuring; createWorkingLayout subtracts padding, and it
     * must be set before setCloseText.
     */
    var initWidth = 0
    /**
     * Full unshortened text from the last setCloseText call, read by both label click handlers.
     */
    var originText: String? = null

    constructor(context: Context) : super(context, null)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initCloseEnd()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initCloseEnd()
    }

    override fun setMaxLines(maxLines: Int) {
        mMaxLines = maxLines
        super.setMaxLines(maxLines)
    }

    fun initWidth(width: Int) {
        initWidth = width
    }

    /**
     * Builds SPAN_CLOSE, the expand label: a click span over the whole label, 16dp normal-style
     * text over all but its last character, and an image replacing that last character. Its click
     * lifts the line limit, shows the full text, then notifies onOpenClickListener.
     */
    private fun initCloseEnd() {
        SPAN_CLOSE = SpannableStringBuilder(TEXT_EXPAND)
        val close: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                maxLines = Integer.MAX_VALUE
                if (originText != null) setExpandText(originText!!)

                if (null != onOpenClickListener)
                    onOpenClickListener!!.onClick(this@AutoTextView)
            }
        }

        val what = CustomButtonSpan(close, R.color.color_596DFF)
        // 设置clickSpan到SpannableStringBuilder中
        SPAN_CLOSE!!.setSpan(what, 0, TEXT_EXPAND.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        SPAN_CLOSE!!.setSpan(
            AbsoluteSizeSpan(16, true),
            0,
            TEXT_EXPAND.length - 1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        SPAN_CLOSE!!.setSpan(
            StyleSpan(Typeface.NORMAL),
            0,
            TEXT_EXPAND.length - 1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // 设置拓展图片到SpannableStringBuilder中
        val span: CenterAlignImageSpan = CenterAlignImageSpan(context, R.mipmap.store_info_expand_img)
        SPAN_CLOSE!!.setSpan(
            span,
            TEXT_EXPAND.length - 1,
            TEXT_EXPAND.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Builds SPAN_EXPAND, the collapse label, with the same span layout; its click restores a
     * two-line limit and rebuilds the shortened text.
     */
    private fun initExpandEnd() {
        SPAN_EXPAND = SpannableStringBuilder(TEXT_CLOSE)
        val expand: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                maxLines = 2
                if (originText != null) setCloseText(originText!!)
            }
        }


        // 设置clickSpan到SpannableStringBuilder中
        val what = CustomButtonSpan(expand, R.color.color_596DFF)
        SPAN_EXPAND!!.setSpan(what, 0, TEXT_CLOSE.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        SPAN_EXPAND!!.setSpan(
            AbsoluteSizeSpan(16, true),
            0,
            TEXT_CLOSE.length - 1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        SPAN_EXPAND!!.setSpan(
            StyleSpan(Typeface.NORMAL),
            0,
            TEXT_CLOSE.length - 1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // 设置拓展图片到SpannableStringBuilder中
        val span = CenterAlignImageSpan(context, R.mipmap.store_info_tuck_img)
        SPAN_EXPAND!!.setSpan(
            span,
            TEXT_CLOSE.length - 1,
            TEXT_CLOSE.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    fun setCloseText(text: CharSequence) {
        if (SPAN_CLOSE == null) {
            initCloseEnd()
        }

        originText = text.toString()

        var workingText = text.toString()
        var ellipsized = false

        val maxLines: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.maxLines
        } else {
            mMaxLines
        }

        // A value of -1 from maxLines means no line limit, so the text is set unchanged.
        if (maxLines != -1) {
            val layout: Layout = createWorkingLayout(workingText)
            if (layout.lineCount > maxLines) {
                // Cuts at the end of the last allowed line; with maxLines 2 and a four-line
                // layout, this keeps text up to getLineEnd(1), then trims.
                workingText = originText!!.substring(0, layout.getLineEnd(maxLines - 1)).trim()
                // Drops one character per pass until the text, ellipsis and label string fit; the
                // break stops at empty text.
                while (createWorkingLayout(workingText + "..." + SPAN_CLOSE).lineCount > maxLines) {
                    val lastSpace = workingText.length - 1
                    if (lastSpace == -1)
                        break

                    workingText = workingText.substring(0, lastSpace)
                }

                workingText = "$workingText..."
                ellipsized = true
            }
        }
        setText(workingText)

        // The label and LinkMovementMethod are added only when the text was shortened, so short
        // text gets no label.
        if (ellipsized) {
            append(SPAN_CLOSE)
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun setExpandText(text: String) {
        if (SPAN_EXPAND == null) {
            initExpandEnd()
        }

        val textToEllipsize = text
        val layout = createWorkingLayout(textToEllipsize)

        val layout2 = createWorkingLayout(textToEllipsize + TEXT_CLOSE)

        // If appending the label would add a line, a newline moves the label onto its own line
        // instead of letting it wrap partway.
        if (layout2.lineCount > layout.lineCount) {
            setText("$originText\n")
        } else {
            setText(originText)
        }
        append(SPAN_EXPAND)
        movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Lays out a plain string without drawing; the pre-16 branch uses default spacing because the
     * line spacing getters need API 16.
     */
    private fun createWorkingLayout(workingText: String): StaticLayout {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            StaticLayout(
                workingText, paint, initWidth - paddingLeft - paddingRight,
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false
            )
        } else
            StaticLayout(
                workingText, paint, initWidth - paddingLeft - paddingRight,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false
            )
    }
}
