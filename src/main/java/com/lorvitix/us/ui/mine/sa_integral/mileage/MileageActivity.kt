/*
 * Shows the mileage score screen: a grid of badges, the current score, how many badges are reached
 * out of the total, and the badge now in use. Each time the screen resumes it asks the view model
 * for mileage data, and the data observer fills the grid, both header texts and the level area.
 * Tapping a badge either asks the view model to switch to it or opens MileageBadgeActivity with
 * its id. The switch observer then sets the used flag on the local list, so the grid and the level
 * area update without reloading.
 */
package com.lorvitix.us.ui.mine.sa_integral.mileage

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.mileage.MileageListBean
import com.lorvitix.us.ui.mine.using_help.UsingHelpActivity
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.item_decoration.GridSplitItemDecoration

class MileageActivity : BaseActivity<MileageViewModel>(R.layout.activity_mileage, MileageViewModel::class.java) {

    /**
     * Built lazily on first access, which happens in initView when it is attached to the grid.
     * Only the two registered child views report clicks to the listener below.
     */
    val adapter: MileageBadgeAdapter by lazy {
        MileageBadgeAdapter().apply {
            addChildClickViewIds(R.id.badgeCheckImg, R.id.confirmBadgeReceiveBtn)
            setOnItemChildClickListener { _, view, position ->
                when(view.id){
                    R.id.badgeCheckImg -> {
                        // A received badge that is not in use gets switched to; otherwise its details open
                        if (this.data[position].ifReceive && !this.data[position].used){
                            viewModel?.requestChangeMileageBadge(this.data[position].id)
                        } else {
                            startActivity(Intent(this@MileageActivity, MileageBadgeActivity::class.java).putExtras("mileageId" to this.data[position].id))
                        }
                    }
                    R.id.confirmBadgeReceiveBtn -> {
                        // The receive button always opens the detail screen, whatever the badge's
                        // state; any claim is made there.
                        startActivity(Intent(this@MileageActivity, MileageBadgeActivity::class.java).putExtras("mileageId" to this.data[position].id))
                    }
                }
            }
        }
    }

    override fun initObservable() {
        viewModel?.apply {
            getMutableLiveData<MileageListBean>(requestMileageDataKey).observe(this@MileageActivity, object : Observer<MileageListBean> {
                override fun onChanged(bean: MileageListBean) {

                    // The whole list is replaced on each load.
                    adapter.setNewData(bean.mileageList)

                    findViewById<TextView>(R.id.nowadaysMileageIntegral).text = getStringTemplate(R.string.sa_nowadays_mileage_integral_template, bean.mileageScore)

                    findViewById<TextView>(R.id.mileageBadgeNumber).text = getStringTemplate(R.string.sa_choose_prize_banner_page_template, bean.reachNum, bean.total)

                    // Every used badge is written to the level area in turn, so if several are
                    // flagged the last one wins. If none is used, the level area keeps whatever it
                    // showed before.
                    bean.mileageList.forEach {
                        if (it.used){
                            findViewById<ImageView>(R.id.levelImg).loadImage(path = it.mileageImg, placeholder = R.mipmap.mileage_placeholder)
                            findViewById<TextView>(R.id.levelTitle).text = it.name
                        }
                    }
                }
            })
            // The value is the id of the badge now in use.
            getMutableLiveData<String>(requestChangeMileageBadgeKey).observe(this@MileageActivity, object : Observer<String>{
                override fun onChanged(id: String) {
                    // Each item's used flag becomes true only when its id equals the returned one,
                    // so exactly one badge ends up used if the id is found and none if it is not.
                    // In that second case the level area is left unchanged.
                    adapter.data.forEach {
                        if (it.id == id) {
                            findViewById<ImageView>(R.id.levelImg).loadImage(path = it.mileageImg, placeholder = R.mipmap.mileage_placeholder)
                            findViewById<TextView>(R.id.levelTitle).text = it.name
                        }
                        it.used = it.id == id
                    }
                    // Any row's flag may have changed, so the whole grid is redrawn rather than a
                    // single item.
                    adapter.notifyDataSetChanged()
                }
            })
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // The incoming flag is ignored; the title bar is always shown.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.mileage_integral)
        setTopBarRightTextButtonShow(getString(R.string.sa_help), getColorForId(R.color.sa_mileage_top_bar_helper_button_color)) {
            startActivity(Intent(this@MileageActivity, UsingHelpActivity::class.java).putExtras())
        }
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.mileageBadgeRecyclerView).adapter = adapter
        // Each dimension is truncated to whole pixels by toInt before it is handed to the
        // decoration.
        findViewById<RecyclerView>(R.id.mileageBadgeRecyclerView).addItemDecoration(
            GridSplitItemDecoration(
                getDimen(R.dimen.dp_19).toInt(),
                getDimen(R.dimen.dp_16).toInt(),
                2,
                getDimen(R.dimen.dp_16).toInt(),
                getDimen(R.dimen.dp_16).toInt(),
                getDimen(R.dimen.dp_24).toInt(),
                getDimen(R.dimen.dp_24).toInt()
            )
        )
    }

    // Reloads on every return, so a reward claimed on the badge screen shows here too.
    override fun onResume() {
        super.onResume()
        viewModel?.requestMileageData()
    }
}
