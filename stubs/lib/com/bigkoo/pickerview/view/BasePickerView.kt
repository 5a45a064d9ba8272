// Stand-in for Android-PickerView (not served by any registry): only the members this app calls.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.configure.PickerOptions
import com.contrarywind.view.WheelView

/** A bottom dialog holding the picker: a bar with cancel / submit over the wheels. */
abstract class BasePickerView(protected val options: PickerOptions) {
    /**
     * Always a Dialog here, whereas the library by default attaches the picker to the activity's
     * decor view and uses a dialog only when asked.
     */
    private val dialog = Dialog(options.context)
    protected val context get() = options.context

    /** The submit view handed to the select listener. */
    protected var submitView: View? = null

    protected fun setContent(content: View) {
        options.bgColor?.let { content.setBackgroundColor(it) }
        dialog.setContentView(content)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** Cancel / submit bar; submit hands the selection on before closing. */
    protected fun titleBar(): View = LinearLayout(context).apply {
        options.titleBgColor?.let { setBackgroundColor(it) }
        fun button(text: String, color: Int?, onClick: () -> Unit) = TextView(context).apply {
            this.text = text
            color?.let { setTextColor(it) }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, options.subCalSize.toFloat())
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
            setOnClickListener { onClick() }
        }
        addView(button(options.cancelText, options.cancelColor) { dismiss() })
        addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
        submitView = button(options.submitText, options.submitColor) { returnData(); dismiss() }
        addView(submitView)
    }

    protected fun styleWheel(wheel: WheelView) {
        // Below Android Q the wheels keep the default text colour and size here, whereas the
        // library's wheels draw styled text on every version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            options.textColorCenter?.let { wheel.textColor = it }
            wheel.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, options.contentTextSize.toFloat(), context.resources.displayMetrics
            )
        }
    }

    /** Hands the current selection to the select listener. */
    abstract fun returnData()

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
