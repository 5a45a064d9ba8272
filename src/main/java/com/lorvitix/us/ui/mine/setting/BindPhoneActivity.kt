/*
 * Screen for binding a phone number. The input is prefilled from the "phone" extra, the confirm
 * button is enabled only while the input is non-empty, and tapping it sends the text to
 * ModifyUserInfoViewModel.updatePhone.
 */
package com.lorvitix.us.ui.mine.setting

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.utils.extension.get
import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneActivity : BaseActivity<ModifyUserInfoViewModel>(R.layout.activity_bind_phone,
    ModifyUserInfoViewModel::class.java) {

    // Holds whether the input currently has text. It is the only value setBtnState uses to enable
    // the confirm button.
    private var isInputPhone = false

    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.my_bind_phone)
    }

    override fun initView() {
        phoneInput.setText(intent.get<String>("phone") ?: "")
        // The watcher is added after setText, so the prefilled text does not trigger it. The
        // initial state therefore has to be computed and applied here.
        isInputPhone = phoneInput.text.isNotEmpty()
        setBtnState()
        phoneInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // A null Editable counts as empty, which disables the button.
                isInputPhone = editable?.isNotEmpty() ?: false
                setBtnState()
            }
        })
        confirmModifyPhoneAction.onClick {
            // Sends the raw text as typed, so any non-empty input, including spaces alone, reaches
            // updatePhone.
            viewModel?.updatePhone(phoneInput.text.toString())
        }
    }

    private fun setBtnState() {
        confirmModifyPhoneAction.isEnabled = isInputPhone
    }
}
