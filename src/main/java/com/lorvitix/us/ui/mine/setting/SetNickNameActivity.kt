/*
 * Screen for editing the user's nickname. The field is filled from UserInfo.userInfo, and a text
 * watcher enables the confirm button only while the text is 2 to 10 characters long. A click
 * passes the text to the view model's modifyUserInfo with a block that finishes the activity.
 */
package com.lorvitix.us.ui.mine.setting

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.UserInfo

class SetNickNameActivity : BaseActivity<ModifyUserInfoViewModel>(
    R.layout.activity_set_nick_name,
    ModifyUserInfoViewModel::class.java
) {

    override fun initObservable() {

    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Ignores isVisible and passes true to the base class.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.my_nick_name)
    }

    override fun initView() {
        val userInfo = UserInfo.userInfo

        // When userInfo is null, the nickname passed here is null.
        findViewById<EditText>(R.id.inputNickName).setText(userInfo?.nickName)

        // The button starts enabled whatever the prefilled length, until the first edit runs the
        // check below.
        findViewById<QMUIRoundButton>(R.id.confirmModifyNickNameAction).isEnabled = true
        findViewById<EditText>(R.id.inputNickName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable gives a null length, which is not in the range, so the button is
                // disabled. For example, "Ana" (3) is enabled, while "A" (1) and an 11-character
                // name are disabled.
                findViewById<QMUIRoundButton>(R.id.confirmModifyNickNameAction).isEnabled =
                    s?.length in 2..10
            }

        })

        findViewById<QMUIRoundButton>(R.id.confirmModifyNickNameAction).onClick {
            // The !! throws if viewModel is null.
            viewModel!!.modifyUserInfo(
                nickName = findViewById<EditText>(R.id.inputNickName).text.toString()
            ) {
                finish()
            }
        }
    }

}
