/*
 * Shows the details of one mileage badge, chosen by the mileageId extra, and lets the user claim
 * its reward. initView sends the first detail request. The detail observer fills the labels and
 * keeps the bean in detailBean, which the claim button reads to decide whether a claim is allowed.
 * The button has three looks: received, reached but not yet received, and not reached. When a
 * claim comes back, the award observer requests the details again, and the detail observer redraws
 * the button.
 */
package com.lorvitix.us.ui.mine.sa_integral.mileage

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.mileage.MileageDetailBean
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.topMargin
import com.lorvitix.us.utils.extension.statusBarHeight
import skin.support.content.res.SkinCompatResources

class MileageBadgeActivity :
    BaseActivity<MileageBadgeViewModel>(R.layout.activity_mileage_badge, MileageBadgeViewModel::class.java) {

    /**
     * Read once, on first use; if the extra is missing, an empty string is used and still sent
     * with every request.
     */
    private val mileageId: String by lazy { intent.get<String>("mileageId") ?: "" }
    /**
     * Stays null until the first detail arrives, and each later load replaces it.
     */
    private var detailBean: MileageDetailBean? = null

    override fun initObservable() {
        // The argument is only evaluated when the first viewModel call is non-null, so the !!
        // is reached only in that case.
        viewModel?.getMutableLiveData<MileageDetailBean>(viewModel!!.requestMileageDetailKey)
            ?.observe(this, object : Observer<MileageDetailBean> {
                override fun onChanged(bean: MileageDetailBean) {
                    detailBean = bean

                    findViewById<ImageView>(R.id.mileageBadgeImg).loadImage(path = bean.mileageImg)
                    findViewById<TextView>(R.id.mileageBadgeLabel).text = bean.name
                    findViewById<TextView>(R.id.mileageBadgeAction).text = bean.condition
                    findViewById<TextView>(R.id.mileageBadgeActionProgress).text =
                        getStringTemplate(R.string.mileage_badge_current_progress_template, bean.finishStr)
                    findViewById<TextView>(R.id.mileageBadgePrize).text =
                        getStringTemplate(R.string.mileage_badge_add_integral_template, bean.score)
                    // Received is checked first, so a received badge shows its received look
                    // whatever ifReach says.
                    if (bean.ifReceive){
                        findViewById<QMUIRoundButton>(R.id.receiveStateBtn).setBackgroundColor(SkinCompatResources.getColor(this@MileageBadgeActivity, R.color.color_F7F7F7))
                        findViewById<QMUIRoundButton>(R.id.receiveStateBtn).setTextColor(SkinCompatResources.getColor(this@MileageBadgeActivity, R.color.color_A6A6B7))
                        findViewById<QMUIRoundButton>(R.id.receiveStateBtn).text = getString(R.string.mileage_badge_already_receive)
                        findViewById<TextView>(R.id.badgeStateLabel).text = getString(R.string.mileage_badge_congratulation_state_label)
                    } else {
                        // The reached and not-reached looks share the same colors and differ only
                        // in the button text and the state label.
                        if (bean.ifReach){
                            findViewById<QMUIRoundButton>(R.id.receiveStateBtn).setBackgroundColor(SkinCompatResources.getColor(this@MileageBadgeActivity, R.color.color_FF8EA2))
                            findViewById<QMUIRoundButton>(R.id.receiveStateBtn).setTextColor(SkinCompatResources.getColor(this@MileageBadgeActivity, R.color.white))
                            findViewById<QMUIRoundButton>(R.id.receiveStateBtn).text = getString(R.string.mileage_badge_will_receive)
                            findViewById<TextView>(R.id.badgeStateLabel).text = getString(R.string.mileage_badge_congratulation_state_label)
                        } else {
                            findViewById<QMUIRoundButton>(R.id.receiveStateBtn).setBackgroundColor(SkinCompatResources.getColor(this@MileageBadgeActivity, R.color.color_FF8EA2))
                            findViewById<QMUIRoundButton>(R.id.receiveStateBtn).setTextColor(SkinCompatResources.getColor(this@MileageBadgeActivity, R.color.white))
                            findViewById<QMUIRoundButton>(R.id.receiveStateBtn).text = getString(R.string.mileage_badge_go_to_finish)
                            findViewById<TextView>(R.id.badgeStateLabel).text = getString(R.string.mileage_badge_not_receiver_state_label)
                        }
                    }
                }
            })
        // A claimed reward reloads the badge, which then shows as received.
        viewModel?.getMutableLiveData<String>(viewModel!!.requestMileageReceiveAwardKey)
            ?.observe(this) { viewModel?.requestMileageDetail(mileageId) }
    }

    override fun initView() {
        // The status bar height is added to the margin from the layout so the close button sits
        // below the status bar.
        findViewById<ImageView>(R.id.closeBtn).topMargin += statusBarHeight
        findViewById<ImageView>(R.id.closeBtn).onClick {
            finish()
        }
        // Only a reached badge not yet received has a reward to claim.
        findViewById<QMUIRoundButton>(R.id.receiveStateBtn).onClick {
            // While detailBean is null, neither comparison holds, so taps before the first load do
            // nothing. A received badge also sends no request.
            if (detailBean?.ifReach == true && detailBean?.ifReceive == false) {
                haveLoadingViewModel?.requestReceiveAward(mileageId)
            }
        }
        // Outside the award observer, this is the only detail request on this screen; its result
        // arrives at the detail observer above.
        viewModel?.requestMileageDetail(mileageId)
    }


}
