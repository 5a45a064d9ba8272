// Stand-in for Android-PickerView (not served by any registry): only the members this app calls.
package com.bigkoo.pickerview.view

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.bigkoo.pickerview.configure.PickerOptions
import com.contrarywind.view.WheelView

/**
 * One wheel of options (the item texts are their toString()). A custom layout must hold a WheelView
 * with id `options1`; it then carries its own buttons, bound by the custom listener.
 */
class OptionsPickerView<T>(options: PickerOptions) : BasePickerView(options) {
    private val wheel: WheelView

    init {
        if (options.layoutRes != 0) {
            val content = LayoutInflater.from(context).inflate(options.layoutRes, null)
            val id = context.resources.getIdentifier("options1", "id", context.packageName)
            wheel = checkNotNull(content.findViewById(id)) { "The picker layout has no WheelView with id options1" }
            options.customListener?.customLayout(content)
            setContent(content)
        } else {
            wheel = WheelView(context)
            setContent(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(titleBar())
                addView(wheel)
            })
        }
        styleWheel(wheel)
    }

    fun setPicker(items: List<T>) = wheel.setItems(items.map { it.toString() })

    override fun returnData() {
        // The second and third indices are always 0 here, whereas the library fills them from its
        // linked second and third wheels.
        options.optionsSelectListener?.onOptionsSelect(wheel.currentItem, 0, 0, submitView)
    }
}
