// Stand-in for Android-PickerView (not served by any registry): only the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.contrarywind.view.WheelView
import java.util.Calendar

/** Setters without a platform counterpart (gradient, divider colours and kind) keep the platform look. */
class TimePickerBuilder(context: Context, listener: OnTimeSelectListener) {
    private val options = PickerOptions(context).apply { timeSelectListener = listener }

    fun setType(type: BooleanArray) = apply { options.type = type }
    fun setRangDate(startDate: Calendar?, endDate: Calendar?) = apply { options.startDate = startDate; options.endDate = endDate }
    fun setDate(date: Calendar?) = apply { options.date = date }
    fun setCancelText(text: String) = apply { options.cancelText = text }
    fun setCancelColor(color: Int) = apply { options.cancelColor = color }
    fun setSubmitText(text: String) = apply { options.submitText = text }
    fun setSubmitColor(color: Int) = apply { options.submitColor = color }
    fun setSubCalSize(size: Int) = apply { options.subCalSize = size }
    /**
     * The value passed to each of these four setters is dropped and the builder comes back
     * unchanged, unlike Android-PickerView, where isAlphaGradient, setDividerColor and
     * setDividerType change how the wheels are drawn.
     */
    fun isAlphaGradient(alphaGradient: Boolean) = this
    fun setDividerColor(color: Int) = this
    fun setDividerStrokeColor(color: Int) = this
    fun setDividerType(type: WheelView.DividerType) = this
    fun setTitleBgColor(color: Int) = apply { options.titleBgColor = color }
    fun setBgColor(color: Int) = apply { options.bgColor = color }
    fun setTextColorCenter(color: Int) = apply { options.textColorCenter = color }
    fun setContentTextSize(size: Int) = apply { options.contentTextSize = size }
    fun build() = TimePickerView(options)
}
