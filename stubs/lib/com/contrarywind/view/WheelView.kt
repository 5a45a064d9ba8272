// Stand-in for Android-PickerView's WheelView (not served by any registry): only the members this app calls.
package com.contrarywind.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.NumberPicker

/** A wheel of text items, built on the platform NumberPicker. */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {
    enum class DividerType { FILL, WRAP }

    init {
        wrapSelectorWheel = false
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    /** Only the platform's divider thickness can be set; the divider kind keeps the platform look. */
    fun setDividerType(type: DividerType) = Unit

    fun setDividerWidth(width: Int) {
        // Below Android Q this changes nothing, since NumberPicker's divider height setter only
        // exists from Q; the library's WheelView draws its own divider on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) selectionDividerHeight = width
    }

    /** The platform divider takes its colour from the theme. */
    fun setDividerStrokeColor(color: Int) = Unit

    /** Shows [items]; the selection moves into range. */
    fun setItems(items: List<String>) {
        val shown = items.ifEmpty { listOf("") }
        displayedValues = null
        minValue = 0
        maxValue = shown.size - 1
        displayedValues = shown.toTypedArray()
    }

    var currentItem: Int
        get() = value
        set(index) {
            value = index
        }
}
