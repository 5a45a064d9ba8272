// Stand-in for Android-PickerView (not served by any registry): only the members this app calls.
package com.bigkoo.pickerview.configure

import android.content.Context
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

/** What the builders collect for the picker views. */
class PickerOptions(val context: Context) {
    var timeSelectListener: OnTimeSelectListener? = null
    var optionsSelectListener: OnOptionsSelectListener? = null
    var layoutRes = 0
    var customListener: CustomListener? = null
    /** Year, month, day, hour, minute, second wheels; the stand-in shows the first three. */
    var type = booleanArrayOf(true, true, true, false, false, false)
    var startDate: Calendar? = null
    var endDate: Calendar? = null
    var date: Calendar? = null
    var cancelText = "Cancel"
    var submitText = "OK"
    var cancelColor: Int? = null
    var submitColor: Int? = null
    var titleBgColor: Int? = null
    var bgColor: Int? = null
    var textColorCenter: Int? = null
    var subCalSize = 17
    var contentTextSize = 18
}
