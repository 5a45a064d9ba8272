/*
 * Shows the birthday the user already chose and adds a title-bar button that asks TabMainViewModel
 * for the user's birthday info. The flow runs from a button click to checkBirthdayInfo, then to
 * getUserBirthDay. The result arrives through the LiveData stored under requestBirthDayKey, which
 * initObservable watches. When that result says today is the birthday, the observer opens
 * BirthDayCardActivity with the QR content and a saved random index, and reuses that index only if
 * it was stored in the current year. The tip text has a clickable contact span that opens a web
 * page.
 */
package com.lorvitix.us.ui.mine.setting

import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.TimeUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.user.UserBirthdayBean
import com.lorvitix.us.ui.TabMainViewModel
import com.lorvitix.us.ui.home.BirthDayCardActivity
import com.lorvitix.us.ui.webview.WebViewActivity
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil
import kotlinx.android.synthetic.main.activity_already_choose_birthday.*
import skin.support.content.res.SkinCompatResources

class AlreadyChooseBirthdayActivity :
    BaseActivity<TabMainViewModel>(R.layout.activity_already_choose_birthday,
        TabMainViewModel::class.java) {

    companion object {
        /**
         * The extra key "chooseBirtyday" must match the key initView reads back.
         */
        fun startAlreadyChooseBirthdayActivity(context: Activity, chooseBirtyday: String) {
            context.startActivity(
                Intent(context, AlreadyChooseBirthdayActivity::class.java)
                    .putExtras("chooseBirtyday" to chooseBirtyday)
            )
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.my_birth_day)
        // The right button starts hidden and is shown and labelled here. Its color comes through
        // SkinCompatResources, so it follows the active skin.
        activityTabBar.findViewById<TextView>(R.id.rightTextButton).apply {
            visibility = View.VISIBLE
            text = getString(R.string.birthday_card)
            setTextColor(SkinCompatResources.getColor(this@AlreadyChooseBirthdayActivity,
                R.color.sa_integral_top_bar_right_text_btn_color))
        }
        // The click does not navigate by itself. It only starts the request, and the observer in
        // initObservable decides whether to open the card.
        activityTabBar.findViewById<TextView>(R.id.rightTextButton).onClick {
            checkBirthdayInfo()
        }
    }

    override fun initObservable() {
        super.initObservable()
        // If viewModel is null, no observer is attached and checkBirthdayInfo does nothing either,
        // so the button has no effect.
        viewModel?.let { model ->
            model.getMutableLiveData<UserBirthdayBean>(model.requestBirthDayKey)
                .observe(this, Observer<UserBirthdayBean> {
                    // When it is not the birthday, the observer does nothing and the user stays on
                    // this screen.
                    if (it.ifTodayBirthday) {
                        // Formats the current time with the "yyyy" pattern, giving a four-digit
                        // year string that is parsed into an Int for comparison with the stored
                        // year.
                        val dateStr = TimeUtils.millis2String(TimeUtils.getNowMills(), "yyyy")
                        val nowYear = Integer.parseInt(dateStr)
                        // Both preference reads default to -1 when nothing has been stored yet.
                        var index = SharedPreferencesUtil.getValue<Int>("BIRTH_DAY_RANDOM_INDEX", -1)
                        val lastSamllShowDataYear =
                            SharedPreferencesUtil.getValue<Int>("BIRTH_DAY_RANDOM_INDEX_YEAR", -1)
                        // The stored index is only reused within the year it was saved
                        if (lastSamllShowDataYear == null || lastSamllShowDataYear == -1) {
                            index = -1
                        } else {
                            // For example, if the stored year is the year before nowYear, the
                            // index is reset to -1. If it equals nowYear, the saved index is
                            // passed on unchanged.
                            if (lastSamllShowDataYear != nowYear) {
                                index = -1
                            }
                        }
                        val activity: Activity = this@AlreadyChooseBirthdayActivity
                        // The card screen gets the QR URL from the result and the index, which is
                        // -1 whenever there is no usable saved index for this year.
                        activity.startActivity(
                            Intent(activity, BirthDayCardActivity::class.java).putExtras(
                                "qrcodeContent" to it.qrCodeUrl,
                                "lastRandomIndex" to index
                            )
                        )
                    }
                })
        }
    }

    private fun checkBirthdayInfo() {
        // The result does not come back here. It arrives later through the LiveData observed in
        // initObservable.
        viewModel?.getUserBirthDay()
    }

    override fun initView() {
        // A missing extra puts an empty string into the template.
        chooseBirtyday.text = getStringTemplate(
            R.string.my_choose_birth_day_already_template,
            intent.get<String>("chooseBirtyday") ?: ""
        )

        val s3 = SpannableStringBuilder(getString(R.string.my_already_choose_birthday_input_tip))
        val onclickSpan = object : QMUITouchableSpan(
            getColorForId(R.color.register_page_read_and_accept_agreement_clickable_color),
            0,
            0,
            0
        ) {
            override fun onSpanClick(widget: View) {
                val activity: Activity = this@AlreadyChooseBirthdayActivity
                activity.startActivity(
                    Intent(activity, WebViewActivity::class.java).putExtras(
                        "urlString" to "https://store.example/pages/contact"
                    )
                )
            }
        }

        // Character range of the contact link inside the tip text
        s3.setSpan(onclickSpan, 107, 123, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // LinkMovementMethod is needed so touches reach the span's onSpanClick, and the
        // transparent highlight hides the pressed-state background.
        emailKefu.movementMethod = LinkMovementMethod.getInstance()
        emailKefu.highlightColor = getColorForId(android.R.color.transparent)
        emailKefu.text = s3
    }

}
