// Stand-in for Android-PickerView (not served by any registry): only the members this app calls.
package com.bigkoo.pickerview.view

import android.widget.LinearLayout
import com.bigkoo.pickerview.configure.PickerOptions
import com.contrarywind.view.WheelView
import java.util.Calendar

/** Year / month / day wheels limited to the range; submit hands the date to the listener. */
class TimePickerView(options: PickerOptions) : BasePickerView(options) {
    private val start = options.startDate ?: Calendar.getInstance().apply { set(1900, 0, 1) }
    private val end = options.endDate ?: Calendar.getInstance().apply { set(2100, 11, 31) }
    private val year = WheelView(context)
    private val month = WheelView(context)
    private val day = WheelView(context)
    private var y: Int
    private var m: Int
    private var d: Int

    init {
        val selected = (options.date ?: Calendar.getInstance()).let {
            if (it.before(start)) start else if (it.after(end)) end else it
        }
        y = selected.get(Calendar.YEAR)
        m = selected.get(Calendar.MONTH)
        d = selected.get(Calendar.DAY_OF_MONTH)
        val wheels = LinearLayout(context)
        listOf(year, month, day).forEachIndexed { index, wheel ->
            styleWheel(wheel)
            if (options.type[index]) wheels.addView(wheel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        year.setItems((start.get(Calendar.YEAR)..end.get(Calendar.YEAR)).map { it.toString() })
        year.currentItem = y - start.get(Calendar.YEAR)
        rebuild()
        year.setOnValueChangedListener { _, _, index -> y = start.get(Calendar.YEAR) + index; rebuild() }
        month.setOnValueChangedListener { _, _, index -> m = firstMonth() + index; rebuild() }
        day.setOnValueChangedListener { _, _, index -> d = firstDay() + index }
        setContent(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleBar())
            addView(wheels)
        })
    }

    private fun firstMonth() = if (y == start.get(Calendar.YEAR)) start.get(Calendar.MONTH) else 0
    private fun lastMonth() = if (y == end.get(Calendar.YEAR)) end.get(Calendar.MONTH) else 11
    private fun firstDay() =
        if (y == start.get(Calendar.YEAR) && m == start.get(Calendar.MONTH)) start.get(Calendar.DAY_OF_MONTH) else 1

    private fun lastDay(): Int {
        if (y == end.get(Calendar.YEAR) && m == end.get(Calendar.MONTH)) return end.get(Calendar.DAY_OF_MONTH)
        return Calendar.getInstance().apply { clear(); set(y, m, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /** Month and day items follow the chosen year and month; the chosen values move into range. */
    private fun rebuild() {
        m = m.coerceIn(firstMonth(), lastMonth())
        month.setItems((firstMonth()..lastMonth()).map { (it + 1).toString() })
        month.currentItem = m - firstMonth()
        d = d.coerceIn(firstDay(), lastDay())
        day.setItems((firstDay()..lastDay()).map { it.toString() })
        day.currentItem = d - firstDay()
    }

    override fun returnData() {
        // The time of day is always midnight here, even when type turns on the hour, minute or
        // second wheels that the library would read.
        val date = Calendar.getInstance().apply { clear(); set(y, m, d) }.time
        options.timeSelectListener?.onTimeSelect(date, submitView)
    }
}
