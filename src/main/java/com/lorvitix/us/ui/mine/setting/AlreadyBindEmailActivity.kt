/*
 * Shows which email address is bound to the account, plus a tip text whose contact link opens a
 * web page in WebViewActivity. Callers open the screen through the companion starter, which puts
 * the address in the "bindEmail" extra, and initView reads that extra back into the template text.
 * Everything is set up once in initView, and no view model data is observed.
 */
package com.lorvitix.us.ui.mine.setting

import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.ui.webview.WebViewActivity
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.putExtras
import kotlinx.android.synthetic.main.activity_already_bind_email.*

class AlreadyBindEmailActivity : BaseActivity<BaseViewModel>(R.layout.activity_already_bind_email) {

    companion object {
        /**
         * The extra key "bindEmail" must match the key initView reads, or the template gets an
         * empty address.
         */
        fun startAlreadyBindEmailActivity(context: Activity, bindEmail: String) {
            context.startActivity(
                Intent(context, AlreadyBindEmailActivity::class.java).putExtras("bindEmail" to bindEmail)
            )
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Passes true whatever the caller asked for, so this screen always shows the title bar.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.my_bind_email)
    }

    override fun initView() {
        // If the extra is missing, an empty string is put into the template instead of failing.
        bindEmail.text = getStringTemplate(
            R.string.my_bind_email_already_template,
            intent.get<String>("bindEmail") ?: ""
        )

        val s3 = SpannableStringBuilder(getString(R.string.my_bind_email_already_tip))
        // The span is drawn in the agreement-link color, and only that first color argument comes
        // from a resource.
        val onclickSpan = object : QMUITouchableSpan(
            getColorForId(R.color.register_page_read_and_accept_agreement_clickable_color),
            0,
            0,
            0
        ) {
            // Opens WebViewActivity with a fixed contact page in the "urlString" extra.
            override fun onSpanClick(widget: View) {
                val activity: Activity = this@AlreadyBindEmailActivity
                activity.startActivity(
                    Intent(activity, WebViewActivity::class.java).putExtras(
                        "urlString" to "https://store.example/pages/contact"
                    )
                )
            }
        }

        // Character range of the contact link inside the tip text
        s3.setSpan(onclickSpan, 107, 123, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // Without LinkMovementMethod the TextView would not pass touches to the span, and
        // onSpanClick would never fire.
        emailKefu.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight hides the background that would otherwise flash over the link
        // while it is pressed.
        emailKefu.highlightColor = getColorForId(android.R.color.transparent)
        emailKefu.text = s3
    }

}
