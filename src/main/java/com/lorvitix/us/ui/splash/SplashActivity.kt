/*
 * Runs the first-launch intro: five text pages in a ViewPager2 with a dot indicator, shown only
 * until the "IS_POP_SPLASH_PAGE" preference is stored as true. After that, initView skips straight
 * to openMainScreen. Both the skip label and "next" on the last page store the flag and call
 * openMainScreen, and the last-page path also passes "gotoRegisterActivity". openMainScreen reads
 * an id from the launching intent, starts TabMainActivity and possibly a detail screen over it,
 * then finishes this activity.
 */
package com.lorvitix.us.ui.splash

import android.content.Intent
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ColorUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.ui.TabMainActivity
import com.lorvitix.us.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.us.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.us.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.us.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.statusBarHeight
import com.lorvitix.us.utils.extension.topMargin
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil
import kotlinx.android.synthetic.main.activity_splash.*
import skin.support.content.res.SkinCompatResources

/**
 * 闪屏页
 */
class SplashActivity : BaseActivity<BaseViewModel>(R.layout.activity_splash) {

    /**
     * Lazy, so the adapter is only built when the intro is actually shown; each page inflates
     * splash_item_layout.
     */
    private val vpAdapter by lazy { SplashVpAdapter(R.layout.splash_item_layout) }

    override fun initView() {
        // The "== true" comparison means a missing or null preference value counts as not shown
        // yet, so the intro appears.
        if (SharedPreferencesUtil.getValue<Boolean>("IS_POP_SPLASH_PAGE", false) == true) {
            openMainScreen()
        } else {
            // Adds the status bar height to the skip label's existing top margin.
            findViewById<TextView>(R.id.jumpOverAction).topMargin += statusBarHeight
            // The order of this list is the page order, and SplashVpAdapter pairs positions 0 to 4
            // with the images splash1 to splash5.
            val dataList = mutableListOf(
                getString(R.string.splash_text_1),
                getString(R.string.splash_text_2),
                getString(R.string.splash_text_3),
                getString(R.string.splash_text_4),
                getString(R.string.splash_text_5)
            )
            // One dot per text, so five dots.
            dotView.setDotNumber(dataList.size)
            dotView.setDotRadius(getDimen(R.dimen.dp_5).toInt())
            dotView.setSelectColor(SkinCompatResources.getColor(this, R.color.color_80779B))
            // The unselected dot uses the colour with its alpha set to 0.2.
            dotView.setNormalColor(ColorUtils.setAlphaComponent(SkinCompatResources.getColor(this, R.color.color_fifty_80779B), 0.2f))
            dotView.setDotPadding(getDimen(R.dimen.dp_12).toInt())
            vpAdapter.setNewData(dataList)
            splashViewPager2.adapter = vpAdapter
            splashViewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // This fires repeatedly while dragging, and position is the page at the left edge
                // of the visible area, so the label and the selected dot change as soon as that
                // page changes.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // 4 is the last index of the five texts in dataList, so the last page shows the
                    // join label instead of "next".
                    if (position == 4)
                        nextPageAction.text = getString(R.string.splash_join_to_member)
                    else nextPageAction.text = getString(R.string.splash_next_step)
                    dotView.setSelectIndex(position)
                }
            })
            jumpOverAction.onClick {
                // The flag is stored before leaving, so the next launch goes straight to the main
                // screen.
                SharedPreferencesUtil.putValue("IS_POP_SPLASH_PAGE", true)
                openMainScreen()
            }
            nextPageAction.onClick {
                // On index 4 the intro ends with the register flag; on earlier pages currentItem
                // moves forward one page.
                if (splashViewPager2.currentItem == dataList.lastIndex) {
                    SharedPreferencesUtil.putValue("IS_POP_SPLASH_PAGE", true)
                    openMainScreen("gotoRegisterActivity" to true)
                } else {
                    splashViewPager2.currentItem += 1
                }
            }
        }
    }

    /**
     * Opens the main screen, and over it the screen that a link (its "id" query parameter) or a
     * notification's extras ask for.
     */
    private fun openMainScreen(vararg extras: Pair<String, Any?>) {
        // The "informationId" extra wins over the link's query; with no extra, a data URI ending
        // in ?id=12 gives "12".
        val informationId = intent.get<String>("informationId") ?: intent.data?.getQueryParameter("id")
        //To 首页
        when {
            //如果是资讯/活动 ID 的话，需要先打开首页，然后打开资讯详情
            informationId != null -> {
                // The main screen starts first and the detail screen is stacked above it, so going
                // back from the detail lands on the main screen.
                startActivity(Intent(this, TabMainActivity::class.java).putExtras("informationId" to informationId, *extras))
                startActivity(Intent(this, NewsDetailExcellentCommentActivity::class.java).putExtras("id" to informationId))
            }
            //如果是评论 ID 的话，需要先打开首页，然后打开评论详情
            intent.get<String>("commentId") != null -> {
                startActivity(Intent(this, TabMainActivity::class.java).putExtras("commentId" to (intent.get<String>("commentId") ?: ""), *extras))
                startActivity(Intent(this, CommentDetailActivity::class.java).putExtras("commentId" to (intent.get<String>("commentId") ?: "")))
            }
            //如果是积分任务 ID 的话，需要先打开首页，然后打开积分任务详情(即隐式跳转积分)
            intent.get<String>("gainScore") != null -> {
                startActivity(Intent(this, TabMainActivity::class.java).putExtras("gainScore" to (intent.get<String>("gainScore") ?: ""), *extras))
                // Only the main screen receives the gainScore value; IntegralActivity is started
                // with no extras.
                startActivity(Intent(this, IntegralActivity::class.java).putExtras())
            }
            //如果是库存 ID 的话，需要先打开首页，然后打开我的库存详情
            intent.get<String>("inventory") != null -> {
                startActivity(Intent(this, TabMainActivity::class.java).putExtras("inventory" to (intent.get<String>("inventory") ?: ""), *extras))
                startActivity(Intent(this, MyInventoryActivity::class.java).putExtras())
            }
            else -> startActivity(Intent(this, TabMainActivity::class.java).putExtras(*extras))
        }
        // Finishing removes this activity from the back stack, whichever branch ran.
        finish()
    }
}
