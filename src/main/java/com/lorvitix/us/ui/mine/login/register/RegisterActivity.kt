/*
 * Handles email account sign-up: an email, a six-character verification code and a password are
 * entered, and the register button turns on only once all three are non-empty. Text watchers keep
 * three flags in step with the fields and re-run the button-state check on every edit. A
 * LiveEventBus key drives the countdown on the send-code button. The view model's LiveData results
 * cache the agreement HTML, open it in a bottom sheet, or store the new user and close the screen.
 * initObservable and initView are hooks of BaseActivity.
 */
package com.lorvitix.us.ui.mine.login.register

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.global.GlobalConfigBean
import com.lorvitix.us.model.login.LoginRsp
import com.lorvitix.us.ui.dialog.hideLoadingTipDialog
import com.lorvitix.us.ui.dialog.showBottomSheet
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.ui.dialog.showLoadingTipDialog
import com.lorvitix.us.ui.mine.login.LoginActivity
import com.lorvitix.us.utils.extension.addHeaderLabel
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.screenHeight
import com.lorvitix.us.utils.extension.getStatusBarHeight
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.isEmail
import com.lorvitix.us.utils.extension.isValidRegisterPassword
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.setHeight
import com.lorvitix.us.utils.extension.setTextSemibold
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.extension.topMargin
import kotlinx.android.synthetic.main.activity_register.*
import skin.support.content.res.SkinCompatResources

class RegisterActivity : BaseActivity<RegisterViewModel>(
    R.layout.activity_register,
    RegisterViewModel::class.java
) {
    /**
     * Each of these three flags is true only while its field holds at least one character;
     * setRegisterBtnState reads all three.
     */
    private var isInputAccount = false

    private var isInputPassword = false

    private var isInputVerification = false

    //用户协议
    var userProtocol = ""

    //隐私政策
    var privacyProtocol = ""

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the hint dialog shows again each time the screen returns to
        // the foreground, not just on first open.
        showDefaultDialog(
            getString(R.string.dialog_hello_title),
            getString(R.string.dialog_email_tip),
            null,
            getString(R.string.dialog_ok)
        ) {}
    }

    override fun initObservable() {
        // Countdown state for the send-code button. The click posts the key once, and each event
        // then posts it again with 1000, so events keep coming. From 60, the first event shows 59
        // and the event that takes time from 1 to 0 shows 0. The next event finds 0, stops
        // posting, resets to 60 and re-enables the button, so one run takes 61 events.
        var time = 60
        LiveEventBus.get("registerVerificationCodeTime", String::class.java).observe(this) {
            if (time > 0) {
                time--
                LiveDataBus.postBus("registerVerificationCodeTime",null,1000)
                sendVerificationCode.text = getStringTemplate(R.string.my_verification_time_template, time)
            } else {
                time = 60
                sendVerificationCode.text = getString(R.string.my_send_verification_code)
                sendVerificationCode.isEnabled = true
            }
        }
        viewModel?.run {
            getMutableLiveData<LoginRsp>(registerEmailAccountRequestKey).observe(this@RegisterActivity) {
                // A successful sign-up saves the returned login data as the current user and asks
                // other screens to go to the primary page before this one finishes.
                UserInfo.setUserInfo(it)
                LiveDataBus.postBus("gotoPrimaryPage")
                finish()
                showToast(getString(R.string.toast_register_success))
            }
            getMutableLiveData<GlobalConfigBean>(requestRegisterUserProtocolKey).observe(this@RegisterActivity) {
                // The loading dialog is dismissed even when the content is empty; in that case
                // nothing is cached, so the next tap fetches again.
                hideLoadingTipDialog()
                if (it.content.isNotEmpty()) {
                    userProtocol = it.content
                    showAgreementDialog(false)
                }
            }
            getMutableLiveData<GlobalConfigBean>(requestRegisterPrivacyKey).observe(this@RegisterActivity) {
                hideLoadingTipDialog()
                if (it.content.isNotEmpty()) {
                    privacyProtocol = it.content
                    showAgreementDialog(true)
                }
            }
        }
    }

    override fun initView() {
        // Pushes the logo down by the status bar height, since the layout extends under the status
        // bar.
        ivRegisterLogoImg.topMargin += getStatusBarHeight()
        goToLogin.setTextSemibold()
        // Called before any text watcher is attached, so the setText("") calls inside it fire no
        // watcher and the flags must be reset there directly.
        checkEmailOrPhoneRegister()
        visiblePassword.onClick {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                passwordInput.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                passwordInput.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        sendVerificationCode.onClick {
            // Does nothing while the account field is empty. A non-empty value that fails isEmail
            // only shows a toast, and the button stays enabled.
            if (isInputAccount) {
                if (accountInput.text != null && isEmail(accountInput.text.toString())) {
                    LiveDataBus.postBus("registerVerificationCodeTime")
                    // Disabled until the countdown observer reaches zero and turns it back on.
                    it.isEnabled = false
                    viewModel?.run {
                        sendEmailVerificationRequest(accountInput.text.toString())
                    }
                    return@onClick
                }
                showToast(getString(R.string.my_please_input_correct_email_number))
            }
        }
        ivAcceptAgreement.onClick {
            it.isSelected = !it.isSelected
        }

        //同意协议点击事件
        val builder = SpannableStringBuilder(getString(R.string.my_read_and_accept_agreement))
        // Character range 25 to 37 of the agreement string is the user-agreement link, and 42 to
        // 60 is the privacy link; these offsets must still match the string resource text if its
        // wording changes.
        builder.setSpan(object : QMUITouchableSpan(
            getColorForId(R.color.register_page_read_and_accept_agreement_clickable_color), 0, 0, 0
        ) {
            override fun onSpanClick(widget: View) {
                if (userProtocol.isNotEmpty()) {
                    showAgreementDialog(false)
                } else {
                    showLoadingTipDialog()
                    viewModel?.run {
                        requestUserProtocol()
                    }
                }
            }
        }, 25, 37, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        builder.setSpan(object : QMUITouchableSpan(
            getColorForId(R.color.register_page_read_and_accept_agreement_clickable_color), 0, 0, 0
        ) {
            override fun onSpanClick(widget: View) {
                if (privacyProtocol.isNotEmpty()) {
                    showAgreementDialog(true)
                } else {
                    showLoadingTipDialog()
                    viewModel?.run {
                        requestPrivacy()
                    }
                }
            }
        }, 42, 60, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // LinkMovementMethod is needed for the spans to receive taps, and the transparent
        // highlight hides the default press background.
        readAndAcceptAgreement.movementMethod = LinkMovementMethod.getInstance()
        readAndAcceptAgreement.highlightColor = getColorForId(android.R.color.transparent)
        readAndAcceptAgreement.text = builder
        registerAction.onClick {
            // The agreement check comes first, then the password check; the email and code are
            // sent without any further local validation.
            if (ivAcceptAgreement.isSelected) {
                if (passwordInput.text != null && isValidRegisterPassword(passwordInput.text.toString())) {
                    viewModel?.run {
                        registerEmailAccountRequest(
                            accountInput.text.toString(),
                            verificationInput.text.toString(),
                            passwordInput.text.toString()
                        )
                    }
                } else {
                    showToast(getString(R.string.my_input_password_length_error))
                }
            } else {
                showToast(getString(R.string.my_please_check_agreement))
            }
        }
        goToLogin.onClick {
            startActivity(Intent(this@RegisterActivity, LoginActivity::class.java).putExtras())
            finish()
        }
        // Sets the initial disabled state, because the watchers below only run on later edits.
        setRegisterBtnState()
        accountInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                isInputAccount = s?.isNotEmpty() == true
                setRegisterBtnState()
            }
        })

        verificationInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                isInputVerification = s?.isNotEmpty() == true
                setRegisterBtnState()
            }
        })

        passwordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                isInputPassword = s?.isNotEmpty() == true
                setRegisterBtnState()
            }
        })

        val string = SpannableString(getString(R.string.my_go_to_login))
        val span = ForegroundColorSpan(
            SkinCompatResources.getColor(
                this,
                R.color.color_596DFF
            )
        )
        // Colors everything after the question mark. For text like "A? B", indexOf gives 1 and the
        // span starts at 2, so the space and "B" are colored. If "? " is missing, indexOf returns
        // -1 and the whole text is colored.
        string.setSpan(span, string.indexOf("? ") + 1, string.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        goToLogin.text = string
    }

    /**
     * @param privacy :true:隐私政策；false:用户协议
     */
    fun showAgreementDialog(privacy: Boolean) {
        // Shared by both agreement links; privacy picks the title and which cached HTML is loaded.
        // The approve and decline buttons set or clear the agreement checkbox on this activity
        // before closing the sheet.
        val bottomSheet = View.inflate(this, R.layout.dialog_agreement_layout, null)
        showBottomSheet(bottomSheet, true) { dialog, contentView ->
            contentView.findViewById<TextView>(R.id.agreementTitle).text = getString(if (privacy) R.string.privacy else R.string.use_agreement)
            val webView = contentView.findViewById<WebView>(R.id.agreementWebView)
            // The WebView gets 62 percent of the screen height, for example 1240 px on a 2000 px
            // screen.
            val height = (screenHeight * 0.62).toInt()
            webView.setHeight = height
            // Loads the cached string as HTML with no base URL; addHeaderLabel wraps it before
            // loading.
            webView.loadDataWithBaseURL(null, (if (privacy) privacyProtocol else userProtocol).addHeaderLabel(), "text/html", "utf-8", null)
            //不同意
            val notApproveAction = contentView.findViewById<View>(R.id.notApproveAction)
            notApproveAction.onClick {
                findViewById<ImageView>(R.id.ivAcceptAgreement).isSelected = false
                dialog.dismiss()
            }
            //同意
            val approveAction = contentView.findViewById<View>(R.id.approveAction)
            approveAction.onClick {
                findViewById<ImageView>(R.id.ivAcceptAgreement).isSelected = true
                dialog.dismiss()
            }
        }
    }

    private fun setRegisterBtnState() {
        // Register is enabled only when all three fields are non-empty. The shadow background is
        // removed while it is disabled, so the enabled look comes from that drawable.
        if (isInputAccount && isInputPassword && isInputVerification) {
            registerBtnShadowLayout.setBackgroundResource(R.drawable.login_btn_shadow_img)
            registerAction.isEnabled = true
        } else {
            registerBtnShadowLayout.background = null
            registerAction.isEnabled = false
        }
    }

    private fun checkEmailOrPhoneRegister() {
        // The code field is capped at 6 characters and the password at 18, and the account field
        // has no filter. isValidRegisterPassword applies the final password rule when register is
        // tapped.
        verificationInput.filters = arrayOf(InputFilter.LengthFilter(6))
        accountInput.filters = arrayOf<InputFilter>()
        passwordInput.filters = arrayOf(InputFilter.LengthFilter(18))
        accountInput.hint = getString(R.string.my_input_email_account_hint)
        accountInput.setText("")
        passwordInput.setText("")
        verificationInput.setText("")
        isInputAccount = false
        isInputVerification = false
        isInputPassword = false
        userPasswordLayout.visibility = View.VISIBLE
    }
}
