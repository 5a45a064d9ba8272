/*
 * Runs an email-binding screen. Three text watchers set flags that enable the bind button. A
 * send-code tap starts a one-second countdown carried over the event bus. A bind tap checks the
 * agreement tick and the password rule, then passes all three inputs to the view model. Agreement
 * text is loaded lazily: a link tap shows cached HTML, or asks the view model and lets the
 * LiveData observers in initObservable cache the content and open the bottom sheet.
 */
package com.lorvitix.us.ui.mine.login.bind_account

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.model.global.GlobalConfigBean
import com.lorvitix.us.ui.dialog.hideLoadingTipDialog
import com.lorvitix.us.ui.dialog.showBottomSheet
import com.lorvitix.us.ui.dialog.showLoadingTipDialog
import com.lorvitix.us.utils.extension.addHeaderLabel
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.isEmail
import com.lorvitix.us.utils.extension.isValidRegisterPassword
import com.lorvitix.us.utils.extension.screenHeight
import com.lorvitix.us.utils.extension.setHeight
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.extension.statusBarHeight
import com.lorvitix.us.utils.extension.topMargin

class BindAccountActivity :
    BaseActivity<BindAccountViewModel>(R.layout.activity_bind_account, BindAccountViewModel::class.java) {

    private var isInputAccount = false

    private var isInputVerification = false

    /**
     * Starts true, but checkEmailOrPhoneRegister sets it back to false during initView, so all
     * three flags start false.
     */
    private var isInputPassword = true

    /**
     * Seconds left in the resend countdown. It counts down to 0 and is reset to 60 when a
     * countdown ends and in checkEmailOrPhoneRegister.
     */
    var time = 60

    /**
     * Cached agreement HTML. An empty value means it has not been fetched yet, so a link tap
     * requests it instead of opening the sheet.
     */
    var userProtocol = ""

    var privacyProtocol = ""

    override fun initView() {
        findViewById<ImageView>(R.id.ivRegisterLogoImg).apply {
            // Pushes the logo below the status bar by adding its height to the existing margin.
            topMargin += statusBarHeight
        }

        // Only isInputPassword is true at this point, so the button starts disabled with no
        // shadow.
        setBindBtnState()

        // Runs before the text watchers are attached further down, so clearing the fields here
        // fires no watcher, and the method sets the flags itself.
        checkEmailOrPhoneRegister()

        findViewById<TextView>(R.id.sendVerificationCode).onClick {
            // Does nothing while the account field is empty. A non-empty value that fails isEmail
            // only shows a toast and sends no request.
            if (isInputAccount) {
                if (findViewById<EditText>(R.id.accountInput).text != null &&
                    isEmail(findViewById<EditText>(R.id.accountInput).text.toString())
                ) {
                    // The first event starts the countdown in initObservable. Each event lowers
                    // time by one and posts the next event one second later. From 60, the 60th
                    // event shows 0, and the 61st restores the button.
                    LiveDataBus.postBus("bindVerificationCodeTime")
                    // Keeps further taps from starting a second countdown chain. Only the
                    // countdown's final branch re-enables it.
                    it.isEnabled = false
                    viewModel?.sendEmailVerificationRequest(findViewById<EditText>(R.id.accountInput).text.toString())
                    return@onClick
                }
                showToast(getString(R.string.my_please_input_correct_email_number))
            }
        }

        findViewById<ImageView>(R.id.ivAcceptAgreement).run {
            onClick {
                it.isSelected = !it.isSelected
            }
        }

        val agreementColor = getColorForId(R.color.register_page_read_and_accept_agreement_clickable_color)
        val builder = SpannableStringBuilder(getString(R.string.my_read_and_accept_agreement))
        // Span offsets 25 to 37 are fixed character positions in the string resource, so the
        // user-agreement words must sit exactly there in every translation.
        builder.setSpan(object : QMUITouchableSpan(agreementColor, 0, 0, 0) {
            override fun onSpanClick(widget: View) {
                if (userProtocol.isNotEmpty()) {
                    showAgreementDialog(false)
                } else {
                    showLoadingTipDialog()
                    // The loading dialog is hidden by the requestBindUserProtocolKey observer,
                    // which also caches the content and opens the sheet.
                    viewModel?.requestUserProtocol()
                }
            }
        }, 25, 37, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // Same pattern for the privacy link, over characters 42 to 60, with the result arriving
        // through requestBindPrivacyKey.
        builder.setSpan(object : QMUITouchableSpan(agreementColor, 0, 0, 0) {
            override fun onSpanClick(widget: View) {
                privacyProtocol.let {
                    if (it.isNotEmpty()) {
                        showAgreementDialog(true)
                    } else {
                        showLoadingTipDialog()
                        viewModel?.requestPrivacy()
                    }
                }
            }
        }, 42, 60, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.readAndAcceptAgreement).run {
            // LinkMovementMethod is needed for the touchable spans to receive taps. The
            // transparent highlight hides the tap highlight over the linked text.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = getColorForId(android.R.color.transparent)
            setText(builder)
        }

        findViewById<EditText>(R.id.accountInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The flags track only whether a field is non-empty. Email format and password
                // rules are checked on the button taps instead.
                isInputAccount = (s?.length ?: 0) > 0

                setBindBtnState()
            }
        })

        findViewById<EditText>(R.id.verificationInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                isInputVerification = (s?.length ?: 0) > 0

                setBindBtnState()
            }
        })

        findViewById<EditText>(R.id.passwordInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                isInputPassword = (s?.length ?: 0) > 0

                setBindBtnState()
            }
        })

        // The button is enabled only when all three fields are non-empty, but a tap still requires
        // the agreement tick and a valid password before bindEmail is called.
        findViewById<QMUIRoundButton>(R.id.registerAction).onClick {
            if (findViewById<ImageView>(R.id.ivAcceptAgreement).isSelected) {
                if (!isValidRegisterPassword(findViewById<EditText>(R.id.passwordInput).text.toString())) {
                    showToast(getString(R.string.my_input_password_length_error))
                } else {
                    viewModel?.bindEmail(
                        findViewById<EditText>(R.id.accountInput).text.toString(),
                        findViewById<EditText>(R.id.verificationInput).text.toString(),
                        findViewById<EditText>(R.id.passwordInput).text.toString(),
                        false,
                    )
                }
            } else {
                showToast(getString(R.string.my_please_check_agreement))
            }
        }
    }

    override fun initObservable() {
        // Resend countdown: re-posts itself every second until the time runs out
        LiveEventBus.get("bindVerificationCodeTime", String::class.java).observe(this) {
            // The else branch ends the countdown: it restores the button and sets the count back
            // to 60 for the next run.
            if (time > 0) {
                time--
                LiveDataBus.postBus("bindVerificationCodeTime", delay = 1000L)
                findViewById<TextView>(R.id.sendVerificationCode).text =
                    getStringTemplate(R.string.my_verification_time_template, time)
            } else {
                time = 60
                findViewById<TextView>(R.id.sendVerificationCode).text = getString(R.string.my_send_verification_code)
                findViewById<TextView>(R.id.sendVerificationCode).isEnabled = true
            }
        }

        viewModel?.let { model ->
            model.getMutableLiveData<GlobalConfigBean>(model.requestBindUserProtocolKey).observe(this) { globalConfigBean ->
                hideLoadingTipDialog()
                if (globalConfigBean.content.isNotEmpty()) {
                    userProtocol = globalConfigBean.content
                    showAgreementDialog(false)
                }
            }

            model.getMutableLiveData<GlobalConfigBean>(model.requestBindPrivacyKey).observe(this) { globalConfigBean ->
                hideLoadingTipDialog()
                if (globalConfigBean.content.isNotEmpty()) {
                    privacyProtocol = globalConfigBean.content
                    showAgreementDialog(true)
                }
            }
        }
    }

    /**
     * Enables the bind button and shows its shadow background only when all three input flags are
     * true. Otherwise it clears the background and disables the button.
     */
    private fun setBindBtnState() {
        if (isInputAccount && isInputPassword && isInputVerification) {
            findViewById<FrameLayout>(R.id.bindBtnShadowLayout).setBackgroundResource(R.drawable.login_btn_shadow_img)
            findViewById<QMUIRoundButton>(R.id.registerAction).isEnabled = true
        } else {
            findViewById<FrameLayout>(R.id.bindBtnShadowLayout).background = null
            findViewById<QMUIRoundButton>(R.id.registerAction).isEnabled = false
        }
    }

    /**
     * Builds the agreement bottom sheet from the cached HTML for the chosen kind. Its two buttons
     * set or clear the tick on the activity's agreement checkbox, so approving in the sheet has
     * the same effect as tapping the checkbox.
     */
    fun showAgreementDialog(privacy: Boolean) {
        val view = View.inflate(this, R.layout.dialog_agreement_layout, null)
        showBottomSheet(view) { dialog, contentView ->
            contentView.findViewById<TextView>(R.id.agreementTitle).text =
                getString(if (privacy) R.string.privacy else R.string.use_agreement)
            contentView.findViewById<WebView>(R.id.agreementWebView).run {
                // The web view is sized to 72% of the screen height, truncated to an integer. For
                // example, a 2000 px screen gives a 1440 px view.
                setHeight = (screenHeight * 0.72).toInt()
                // The content is loaded from the in-memory string with no base URL, after
                // addHeaderLabel is applied to it.
                loadDataWithBaseURL(null, (if (privacy) privacyProtocol else userProtocol).addHeaderLabel(), "text/html", "utf-8", null)
            }

            contentView.findViewById<View>(R.id.notApproveAction).onClick {
                // Rejecting clears the tick even if it was set before the sheet opened.
                findViewById<ImageView>(R.id.ivAcceptAgreement).isSelected = false
                dialog.dismiss()
            }

            contentView.findViewById<View>(R.id.approveAction).onClick {
                findViewById<ImageView>(R.id.ivAcceptAgreement).isSelected = true
                dialog.dismiss()
            }
        }
    }

    /**
     * Puts the form into email mode. It sets the email hint, shows the password row, clears all
     * three inputs and resets the countdown and the input flags.
     */
    private fun checkEmailOrPhoneRegister() {
        time = 60

        findViewById<EditText>(R.id.accountInput).setHint(getString(R.string.my_input_email_account_hint))
        findViewById<QMUIConstraintLayout>(R.id.userPasswordLayout).visibility = View.VISIBLE
        findViewById<EditText>(R.id.accountInput).setText("")
        findViewById<EditText>(R.id.passwordInput).setText("")
        findViewById<EditText>(R.id.verificationInput).setText("")

        isInputAccount = false
        isInputVerification = false
        isInputPassword = false
    }
}
