/*
 * Drives a password-reset screen where the user enters an email, requests a verification code and
 * sets a new password. Three flags, each set by a text watcher, feed setModifyBtnState, which
 * enables the reset button only when all three are true. Tapping send checks the email, disables
 * itself and posts the first countdown event. The observer from initObservable then re-posts each
 * second and re-enables the button at the end, while network calls go through the view model.
 */
package com.lorvitix.us.ui.mine.login.forget_password

import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.ui.mine.login.register.RegisterActivity
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.isEmail
import com.lorvitix.us.utils.extension.isValidRegisterPassword
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.showToast

class ForgetPasswordActivity :
    BaseActivity<ForgetPasswordViewModel>(R.layout.activity_forget_password, ForgetPasswordViewModel::class.java) {

    /**
     * Each flag is true while its field holds at least one character, with no format check; all
     * start false, so the reset button starts disabled.
     */
    private var isInputAccount: Boolean = false
    private var isInputVerification: Boolean = false
    private var isInputNewPassword: Boolean = false

    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        findViewById<TextView>(R.id.centerTitle).text = getString(R.string.my_top_bar_forget_password)
    }

    override fun initObservable() {

        // Countdown for the resend button: re-posts itself every second until it reaches zero
        var time = 60
        // time is a local captured by this observer, so it keeps its value across events. Trace:
        // the click posts once with no delay, and time goes from 60 to 59 while the label shows
        // 59. The sixtieth event brings it to 0 and still schedules one more, which lands in the
        // else branch about sixty seconds after the click.
        LiveEventBus.get("resetPasswordVerificationCodeTime", String::class.java).observe(this, { s ->
            if (time > 0) {
                time--
                LiveDataBus.postBus("resetPasswordVerificationCodeTime", delay = 1000L)
                findViewById<TextView>(R.id.sendVerificationCode).text =
                    getStringTemplate(R.string.my_verification_time_template, time)
            } else {
                // Restoring 60 lets the next send start a full countdown.
                time = 60
                findViewById<TextView>(R.id.sendVerificationCode).text = getString(R.string.my_send_verification_code)
                findViewById<TextView>(R.id.sendVerificationCode).isEnabled = true
            }
        })
    }

    override fun initView() {
        findViewById<ImageView>(R.id.visiblePassword).onClick {
            // isSelected holds the toggle state, so each tap flips between the two input types
            // below.
            it.isSelected = !it.isSelected
            // Toggle between visible-password and hidden-password text input types
            if (it.isSelected) {
                findViewById<EditText>(R.id.newPasswordInput).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                findViewById<EditText>(R.id.newPasswordInput).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
        findViewById<TextView>(R.id.sendVerificationCode).onClick {
            // The flag rules out an empty field, and isEmail rejects a non-empty address it does
            // not accept; no code is requested in either case.
            if (!isInputAccount
                || findViewById<EditText>(R.id.accountInput).text == null
                || !isEmail(findViewById<EditText>(R.id.accountInput).text.toString())
            ) {
                showToast(getString(R.string.my_input_email_account_hint))
                return@onClick
            }
            // The countdown starts at once, and disabling the button keeps a second tap from
            // starting a parallel chain of re-posted events.
            LiveDataBus.postBus("resetPasswordVerificationCodeTime")
            it.isEnabled = false
            viewModel?.sendEmailVerificationCode(findViewById<EditText>(R.id.accountInput).text.toString())
        }

        findViewById<QMUIRoundButton>(R.id.resetAction).onClick {
            // Only the password is checked here; the account and the code are guarded just by the
            // non-empty flags that enable this button.
            if (findViewById<EditText>(R.id.newPasswordInput).text == null
                || !isValidRegisterPassword(findViewById<EditText>(R.id.newPasswordInput).text.toString())
            ) {
                showToast(getString(R.string.my_input_password_length_error))
                return@onClick
            }
            // The fields are read at tap time, and the toast below shows right after the call is
            // made.
            viewModel?.modifyPassword(
                findViewById<EditText>(R.id.accountInput).text.toString(),
                findViewById<EditText>(R.id.verificationInput).text.toString(),
                findViewById<EditText>(R.id.newPasswordInput).text.toString()
            )
            showToast(getString(R.string.my_resetting))
        }

        findViewById<TextView>(R.id.newUserRegister).onClick {
            startActivity(Intent(this, RegisterActivity::class.java).putExtras())
        }

        // Runs once before the watchers exist, so the button starts disabled.
        setModifyBtnState()

        findViewById<EditText>(R.id.accountInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // afterTextChanged fires on every edit, so clearing the field turns the flag off
                // and disables the reset button again.
                isInputAccount = s != null && s.isNotEmpty()
                setModifyBtnState()
            }

        })
        findViewById<EditText>(R.id.verificationInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                isInputVerification = s != null && s.isNotEmpty()
                setModifyBtnState()
            }

        })
        findViewById<EditText>(R.id.newPasswordInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                isInputNewPassword = s != null && s.isNotEmpty()
                setModifyBtnState()
            }

        })
    }

    fun setModifyBtnState() {
        findViewById<QMUIRoundButton>(R.id.resetAction).isEnabled = isInputAccount && isInputNewPassword && isInputVerification
    }
}
