/*
 * Shows the user's integral total, mileage score and level, and a five-column grid of integral
 * rows in which prize rows can be claimed. The view model's list result arrives in initObservable.
 * It first hands the user's integral to the adapter and then replaces the rows, so each row is
 * drawn against the new total. onResume asks for the list again every time the screen comes back.
 * A click on a prize row opens a claim dialog that leads to ApplyPrizeActivity, or shows a
 * not-enough tip. initTitleBarLayout and initView wire up the top bar and the buttons for the
 * help, detail and mileage screens.
 */
package com.lorvitix.us.ui.mine.sa_integral

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.integral.IntegralListBean
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.ui.dialog.showTipDialog
import com.lorvitix.us.ui.mine.apply_prize.ApplyPrizeActivity
import com.lorvitix.us.ui.mine.sa_integral.detail.IntegralDetailActivity
import com.lorvitix.us.ui.mine.sa_integral.mileage.MileageActivity
import com.lorvitix.us.ui.mine.using_help.UsingHelpActivity
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.setHeight
import com.lorvitix.us.utils.extension.setTextSemibold
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.extension.getStatusBarHeight
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil
import skin.support.content.res.SkinCompatResources

class IntegralActivity : BaseActivity<SaIntegralViewModel>(
    layoutId = R.layout.activity_integral,
    modelClass = SaIntegralViewModel::class.java
) {
    /**
     * Read from the stored app configuration map under "mileage_key". If the map or the key is
     * missing, it falls back to true, so the mileage group stays visible. Being lazy, it is read
     * once per activity instance.
     */
    private val functionEnabled: Boolean by lazy {
        SharedPreferencesUtil.getHashMapData("APP_CONFIGURATION_KEY", Boolean::class.java)?.get(
            "mileage_key"
        ) ?: true
    }
    val adapter: SaIntegralListAdapter by lazy {
        SaIntegralListAdapter(R.layout.sa_integral_recycler_view_item).apply {
            setOnItemClickListener { _, view, position ->
                if (!view.isSelected) return@setOnItemClickListener

                // The row at position p is treated as needing p + 1 integral. With 5 integral,
                // positions 0 to 4 pass this check and position 5 shows the not-enough tip.
                if (currentIntegral >= position + 1) {
                    // A prize already claimed only gets a toast. Otherwise the claim screen opens
                    // only after the user confirms the dialog, and it carries the row's id as
                    // integralGradeId.
                    if (data[position].hasApply) {
                        showToast(getString(R.string.sa_integral_applied_prize))
                    } else {
                        this@IntegralActivity.showDefaultDialog(
                            getString(R.string.dialog_click_apply_prize_tip),
                            cancel = getString(R.string.dialog_close_action),
                            confirm = getString(R.string.dialog_apply_prize)
                        ) {
                            startActivity(
                                Intent(this@IntegralActivity, ApplyPrizeActivity::class.java)
                                    .putExtras("integralGradeId" to data[position].id)
                            )
                        }
                    }
                } else {
                    this@IntegralActivity.showTipDialog(
                        R.layout.integral_not_enough_tip_layout
                    )
                }
            }
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // The isVisible argument is ignored and false is passed on, because the layout's own
        // integralTopBar is set up below instead.
        super.initTitleBarLayout(false)
        findViewById<View>(R.id.integralTopBar).let { view ->
            view.setHeight = getStatusBarHeight() + getDimen(R.dimen.dp_45).toInt()
            view.findViewById<TextView>(R.id.centerTitle).apply {
                text = getString(R.string.my_sa_integral_title)
                setTextSemibold()
                // The colour is read through SkinCompatResources, so it follows the active skin
                // rather than the plain resource.
                setTextColor(
                    (
                            SkinCompatResources.getColor(
                                this@IntegralActivity,
                                R.color.sa_integral_top_bar_title_text_btn_color
                            )
                            )
                )
            }
            view.findViewById<ImageView>(R.id.goBackImg).onClick {
                onBackPressed()
            }
            view.findViewById<TextView>(R.id.rightTextButton).run {
                visibility = View.VISIBLE
                text = getString(R.string.sa_help)
                setTextColor(
                    (
                            SkinCompatResources.getColor(
                                this@IntegralActivity,
                                R.color.sa_integral_top_bar_right_text_btn_color
                            )
                            )
                )
                onClick {
                    startActivity(Intent(this@IntegralActivity, UsingHelpActivity::class.java).putExtras())
                }
            }
        }
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<IntegralListBean>(requestIntegralListKey).observe(this@IntegralActivity) {
                // This must run before setNewData below, because convert compares each row's score
                // with currentIntegral when the new rows are bound.
                adapter.currentIntegral = it.userIntegral
                findViewById<TextView>(R.id.nowadaysSAIntegral).text =
                    it.userIntegral.toString()

                findViewById<TextView>(R.id.nowadaysMileageIntegral).text = getStringTemplate(
                    R.string.sa_nowadays_mileage_integral_template,
                    it.mileageScore.toString()
                )

                // This replaces the low-level default title that initView sets.
                findViewById<TextView>(R.id.levelTitle).run { text = it.mileageName }
                findViewById<ImageView>(R.id.levelImg).loadImage(path = it.mileageImg, placeholder = R.mipmap.mileage_placeholder)
                adapter.setNewData(generateData(it))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel?.run {
            requestIntegralList()
            // This reads the integral from the last list delivered to the observer, not from the
            // request just made. It stays 0 until a list has arrived, so no scroll happens. With 7
            // integral it scrolls to position 6.
            if (adapter.currentIntegral > 0) {
                findViewById<RecyclerView>(R.id.saIntegralRecyclerView).run {
                    scrollToPosition((this@IntegralActivity.adapter.currentIntegral - 1))
                }
            }
        }
    }

    override fun initView() {
        findViewById<Group>(R.id.mileageGroup).run {
            // GONE rather than INVISIBLE, so the group takes no space when the configuration turns
            // mileage off.
            visibility = if (functionEnabled) View.VISIBLE else View.GONE
            requestLayout()
        }
        findViewById<TextView>(R.id.levelTitle).apply {
            text = getString(R.string.sa_level_title_low)
        }
        findViewById<RecyclerView>(R.id.saIntegralRecyclerView).apply {
            // Five items per row, with rows running top to bottom.
            layoutManager = GridLayoutManager(this@IntegralActivity, 5, RecyclerView.VERTICAL, false)
            adapter = this@IntegralActivity.adapter
        }

        findViewById<TextView>(R.id.goToIntegralDetail).onClick {
            startActivity(Intent(this@IntegralActivity, IntegralDetailActivity::class.java).putExtras())
        }

        findViewById<ImageView>(R.id.levelImg).onClick {
            startActivity(Intent(this@IntegralActivity, MileageActivity::class.java).putExtras())
        }
    }
}
