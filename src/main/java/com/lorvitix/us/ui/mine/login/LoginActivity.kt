/*
 * Runs the login screen, which offers email and password sign-in, Facebook and Twitter sign-in,
 * and a guest mode that skips login. Clicks and SDK callbacks call request methods on the view
 * model. The view model publishes results through keyed LiveData, and initObservable routes each
 * result to navigation or a dialog. The agreement texts are fetched only on demand from the
 * bind-account dialog and are cached in two fields, so showAgreementDialog can reuse them. The two
 * input flags are updated by text watchers and decide together whether the login button is
 * enabled.
 */
package com.lorvitix.us.ui.mine.login

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.us.R
import com.lorvitix.us.base.ActivityManagerUtil
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.global.GlobalConfigBean
import com.lorvitix.us.model.login.LoginRsp
import com.lorvitix.us.ui.TabMainActivity
import com.lorvitix.us.ui.dialog.hideLoadingTipDialog
import com.lorvitix.us.ui.dialog.showBottomSheet
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.ui.dialog.showLoadingTipDialog
import com.lorvitix.us.ui.mine.login.bind_account.BindAccountActivity
import com.lorvitix.us.ui.mine.login.forget_password.ForgetPasswordActivity
import com.lorvitix.us.ui.mine.login.register.RegisterActivity
import com.lorvitix.us.utils.extension.addHeaderLabel
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.isValidPassword
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.screenHeight
import com.lorvitix.us.utils.extension.setHeight
import com.lorvitix.us.utils.extension.setTextSemibold
import com.lorvitix.us.utils.extension.setTopMargin
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.extension.statusBarHeight
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterLoginButton

import skin.support.content.res.SkinCompatResources

class LoginActivity : BaseActivity<LoginViewModel>(R.layout.activity_login, LoginViewModel::class.java) {

    /**
     * Each flag is true while its field is non-empty; setLoginBtnState needs both to be true
     * before it enables the login button.
     */
    private var isInputAccount = false
    private var isInputPassword = false

    /**
     * Cached agreement HTML; it stays empty until a request returns non-empty content, and the
     * bind-account dialog uses emptiness to decide whether to fetch.
     */
    private var userProtocol: String = ""

    private var privacyProtocol: String = ""

    override fun initObservable() {
        // Observers are registered only when the view model exists, so a null view model leaves
        // every result unhandled.
        viewModel?.let {
            // The third-party login result is a Boolean: false means the account still needs
            // binding, and true goes straight to the main tab screen.
            it.getMutableLiveData<Boolean>(it.thirdPartLoginKey).observe(this, Observer<Boolean> { isIntoPrimaryPage ->
                if (!isIntoPrimaryPage) {
                    showGoToBindingAccount()
                } else {
                    // Closes every other screen, this one included, so only TabMainActivity stays
                    // on the back stack.
                    ActivityManagerUtil.getAppManager().finishAllExcept(TabMainActivity::class.java)
                }
            })

            // A successful email login stores the response globally and broadcasts
            // "gotoPrimaryPage" before closing this screen.
            it.getMutableLiveData<LoginRsp>(it.accountLoginKey).observe(this, Observer<LoginRsp> { r ->
                UserInfo.userInfo = r
                LiveDataBus.postBus("gotoPrimaryPage")
                finish()
            })

            it.getMutableLiveData<GlobalConfigBean>(it.requestLoginUserProtocolKey).observe(this, Observer<GlobalConfigBean> { r ->
                hideLoadingTipDialog()
                if (r.content.isNotEmpty()) {
                    userProtocol = r.content
                    showAgreementDialog(false)
                }
            })
            it.getMutableLiveData<GlobalConfigBean>(it.requestLoginPrivacyKey).observe(this, Observer<GlobalConfigBean> { r ->
                hideLoadingTipDialog()
                if (r.content.isNotEmpty()) {
                    privacyProtocol = r.content
                    showAgreementDialog(true)
                }
            })
        }
    }

    /**
     * Created in initView and used in onActivityResult, which hands the Facebook login result back
     * to the SDK.
     */
    var callbackManager: CallbackManager? = null

    override fun initView() {
        // Pushes the guest-mode link below the status bar plus 16dp. For example, a 24px status
        // bar and 16dp at 3x density give a 72px margin.
        findViewById<TextView>(R.id.touristMode).setTopMargin(statusBarHeight + getDimen(R.dimen.dp_16).toInt())

        val mTwitterKey = getString(R.string.twitter_consumer_key)
        val mTwitterSecret = getString(R.string.twitter_consumer_secret)
        val authConfig = TwitterConfig.Builder(this)
            .logger(DefaultLogger(Log.DEBUG)) //輸出debug資訊
            .twitterAuthConfig(TwitterAuthConfig(mTwitterKey, mTwitterSecret))
            .debug(true)
            .build()
        // Twitter is initialised here, before the Twitter button gets its callback and before any
        // click can start a Twitter login.
        Twitter.initialize(authConfig)


        // Runs before the text watchers are attached, so clearing the fields triggers no watcher.
        // Both flags are still false, so the login button starts out disabled.
        checkoutEmailOrPhoneLogin()

        findViewById<TextView>(R.id.touristMode).onClick {
            ActivityManagerUtil.getAppManager().finishAllExcept(TabMainActivity::class.java)
        }
        findViewById<TextView>(R.id.goToRegister).setTextSemibold()
        findViewById<QMUIConstraintLayout>(R.id.userAccountLayout).setShadowColor(
            SkinCompatResources.getColor(
                this,
                R.color.color_26CDCDCD
            )
        )
        findViewById<QMUIConstraintLayout>(R.id.userVerificationLayout).setShadowColor(
            SkinCompatResources.getColor(
                this,
                R.color.color_26CDCDCD
            )
        )
        findViewById<ImageView>(R.id.visiblePassword).onClick {
            // The icon's selected state is the only record of visibility: selected shows the
            // password in plain text, and unselected masks it again.
            it.setSelected(it.isSelected().not())
            if (it.isSelected) {
                findViewById<EditText>(R.id.verificationInput).inputType =
                    EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD or EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                findViewById<EditText>(R.id.verificationInput).inputType =
                    EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
            }

        }
        findViewById<TextView>(R.id.forgetPassword).onClick {
            startActivity(Intent(this, ForgetPasswordActivity::class.java).putExtras())
        }
        // Unlike the forgot-password link, this opens the register screen and closes the login
        // screen.
        findViewById<TextView>(R.id.goToRegister).onClick {
            startActivity(Intent(this, RegisterActivity::class.java).putExtras())
            finish()
        }
        findViewById<QMUIRoundButton>(R.id.loginAction).onClick {
            // The fields being non-empty only enables the button; the password must also pass
            // isValidPassword, otherwise a length error toast is shown and no request is sent.
            if (findViewById<EditText>(R.id.verificationInput).text != null && isValidPassword(findViewById<EditText>(R.id.verificationInput).text.toString())) {
                viewModel?.loginEmailRequest(
                    findViewById<EditText>(R.id.accountInput).text.toString(),
                    findViewById<EditText>(R.id.verificationInput).text.toString()
                )
            } else {
                getString(R.string.my_input_password_length_error).showToast()
            }
        }
        // The visible icons only forward the click to the SDK login buttons, which carry the real
        // login flow and callbacks.
        findViewById<ImageView>(R.id.loginFacebook).onClick {
            findViewById<LoginButton>(R.id.facebookLoginBtn).performClick()
        }
        findViewById<ImageView>(R.id.loginTwitter).onClick {
            findViewById<TwitterLoginButton>(R.id.twitterLoginBtn).performClick()
        }
        callbackManager = CallbackManager.Factory.create()
        findViewById<LoginButton>(R.id.facebookLoginBtn).registerCallback(
            callbackManager,
            object :
                FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // Only the Facebook user id is sent. If it is null, an empty string goes to
                    // the view model.
                    viewModel?.facebookOrTwitterLoginRequest(loginResult.accessToken.userId.orEmpty())
                }

                // Cancel and error do nothing, so the user simply stays on this screen.
                override fun onCancel() {}

                override fun onError(exception: FacebookException) {}
            })

        //Twitter
        findViewById<TwitterLoginButton>(R.id.twitterLoginBtn).callback = object : Callback<TwitterSession>() {
            override fun success(r: Result<TwitterSession>) {
                val session = r.data

                val userName: String? = session?.userName
                val userId = session?.userId
                // The Twitter path sends the session's user id as a string, with a second argument
                // of false; the Facebook path calls the same method without it.
                viewModel?.facebookOrTwitterLoginRequest((session?.userId).toString(), false)

                Log.i("userName", userName.toString())
                Log.i("userId", userId.toString())
            }

            override fun failure(exception: TwitterException) {
                exception.printStackTrace()
            }
        }

        findViewById<EditText>(R.id.accountInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This parses as (length ?: 0) > 0, so a null Editable counts as empty.
                isInputAccount = s?.length ?: 0 > 0
                setLoginBtnState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<EditText>(R.id.verificationInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                isInputPassword = s?.length ?: 0 > 0
                setLoginBtnState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * The Facebook callback manager and the Twitter button each receive every activity result.
     * Each SDK ignores request codes that are not its own and completes its own login from the one
     * that matches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)
        findViewById<TwitterLoginButton>(R.id.twitterLoginBtn).onActivityResult(requestCode, resultCode, data);
    }

    private fun checkoutEmailOrPhoneLogin() {
        findViewById<EditText>(R.id.accountInput).setText("")
        findViewById<EditText>(R.id.verificationInput).setText("")
        // The account field has no filters. The password field is capped at 18 characters, so
        // longer input is cut off while typing.
        findViewById<EditText>(R.id.accountInput).setFilters(arrayOf())
        findViewById<EditText>(R.id.verificationInput).setFilters(arrayOf(InputFilter.LengthFilter(18)))
        // The password field starts masked, which matches the visibility icon's unselected state.
        findViewById<EditText>(R.id.accountInput).inputType = InputType.TYPE_CLASS_TEXT
        findViewById<EditText>(R.id.verificationInput).inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        findViewById<EditText>(R.id.accountInput).hint = getString(R.string.my_input_email_account_hint)
        findViewById<EditText>(R.id.verificationInput).hint = getString(R.string.my_input_password_hint)
        findViewById<ImageView>(R.id.ivVerification).setBackgroundResource(R.mipmap.login_password_img)
        findViewById<ImageView>(R.id.visiblePassword).visibility = View.VISIBLE
        setLoginBtnState()
    }

    /**
     * Enables the button and shows its shadow drawable only when both fields have text; otherwise
     * it disables the button and removes the shadow background.
     */
    private fun setLoginBtnState() {
        if (isInputAccount && isInputPassword) {
            findViewById<QMUIRoundButton>(R.id.loginAction).isEnabled = true
            findViewById<FrameLayout>(R.id.loginBtnShadowLayout).setBackgroundResource(R.drawable.login_btn_shadow_img)
        } else {
            findViewById<QMUIRoundButton>(R.id.loginAction).isEnabled = false
            findViewById<FrameLayout>(R.id.loginBtnShadowLayout).background = null
        }
    }

    private fun showGoToBindingAccount() {
        val dialogContent = SpannableStringBuilder(getString(R.string.dialog_bind_account_tip)).apply {
            // The span covers fixed character offsets 195 to 207 of the tip string, so that string
            // must be at least 207 characters long, or setSpan throws. A tap shows the cached
            // text, or fetches it first; the requestLoginUserProtocolKey observer then opens the
            // dialog.
            setSpan(object : QMUITouchableSpan(getColorForId(R.color.register_page_read_and_accept_agreement_clickable_color), 0, 0, 0) {
                override fun onSpanClick(widget: View) {
                    if (userProtocol.isNotEmpty()) {
                        showAgreementDialog(false)
                    } else {
                        showLoadingTipDialog()
                        viewModel?.requestUserProtocol()
                    }
                }
            }, 195, 207, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            // Same pattern for the privacy text, over offsets 212 to 230. Its result arrives
            // through the requestLoginPrivacyKey observer.
            setSpan(object : QMUITouchableSpan(getColorForId(R.color.register_page_read_and_accept_agreement_clickable_color), 0, 0, 0) {
                override fun onSpanClick(widget: View) {
                    if (privacyProtocol.isNotEmpty()) {
                        showAgreementDialog(true)
                    } else {
                        showLoadingTipDialog()
                        viewModel?.requestPrivacy()
                    }
                }
            }, 212, 230, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        // The confirm action opens the bind-account screen and closes login, so going back from
        // binding does not return here.
        showDefaultDialog(
            getString(R.string.my_bind_account),
            dialogContent,
            null,
            getString(R.string.my_go_to_binding),
            false
        ) {
            startActivity(Intent(this, BindAccountActivity::class.java).putExtras())
            finish()
        }
    }

    /**
     * Shows whichever cached agreement the flag selects: true for privacy, false for the user
     * agreement. Callers only invoke it after the matching field has been filled.
     */
    fun showAgreementDialog(privacy: Boolean) {
        val customView = View.inflate(this, R.layout.dialog_agreement_layout, null)
        showBottomSheet(customView, true) { _, contentView ->
            contentView.findViewById<LinearLayout>(R.id.optionLayout).visibility = View.GONE
            contentView.findViewById<TextView>(R.id.agreementTitle).text =
                getString(if (privacy) R.string.privacy else R.string.use_agreement)
            val webView = contentView.findViewById<WebView>(R.id.agreementWebView)
            // The WebView height is 62% of the screen; for example, a 2000px screen gives (2000 *
            // 0.62).toInt() = 1240px.
            webView.setHeight = (screenHeight * 0.62).toInt()
            // The HTML is passed through addHeaderLabel and loaded with a null base URL, so
            // relative links in the content are not resolved against any site.
            webView.loadDataWithBaseURL(null, (if (privacy) privacyProtocol else userProtocol).addHeaderLabel(), "text/html", "utf-8", null)
        }
    }
}
