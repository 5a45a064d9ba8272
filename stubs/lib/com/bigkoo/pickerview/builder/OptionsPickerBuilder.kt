// Stand-in for Android-PickerView (not served by any registry): only the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

/** Setters without a platform counterpart (outer text colour, line spacing) keep the platform look. */
class OptionsPickerBuilder(context: Context, listener: OnOptionsSelectListener) {
    private val options = PickerOptions(context).apply { optionsSelectListener = listener }

    fun setLayoutRes(layoutRes: Int, listener: CustomListener) = apply {
        options.layoutRes = layoutRes
        options.customListener = listener
    }
    fun setTextColorCenter(color: Int) = apply { options.textColorCenter = color }
    fun setTextColorOut(color: Int) = this
    fun setLineSpacingMultiplier(multiplier: Float) = this
    fun <T> build() = OptionsPickerView<T>(options)
}
