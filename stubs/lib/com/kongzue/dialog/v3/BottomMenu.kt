// Stand-in for kongzue DialogV3 (not served by any registry): only the members this app calls.
package com.kongzue.dialog.v3

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.kongzue.dialog.interfaces.OnMenuItemClickListener

/** A bottom sheet with one row per menu text and a cancel row; a tap on a row closes it. */
class BottomMenu private constructor(
    activity: AppCompatActivity,
    menuTexts: List<String>,
    listener: OnMenuItemClickListener?,
) {
    /**
     * Always a Material bottom sheet whatever DialogSettings.style holds, while DialogV3 draws its
     * menu in the chosen style.
     */
    private val dialog = BottomSheetDialog(activity)
    private val cancelView: TextView

    init {
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.WHITE) }
        fun row(text: String, onClick: () -> Unit) = TextView(activity).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52f, resources.displayMetrics).toInt()
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
            setOnClickListener { dialog.dismiss(); onClick() }
            list.addView(this)
        }
        menuTexts.forEachIndexed { index, text -> row(text) { listener?.onClick(text, index) } }
        cancelView = row("Cancel") {}
        dialog.setContentView(list)
    }

    fun setCancelButtonText(text: String) = apply { cancelView.text = text }

    companion object {
        @JvmStatic
        fun show(activity: AppCompatActivity, menuTexts: List<String>, listener: OnMenuItemClickListener?) =
            BottomMenu(activity, menuTexts, listener).apply { dialog.show() }
    }
}
