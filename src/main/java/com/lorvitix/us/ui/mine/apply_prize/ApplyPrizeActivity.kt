/*
 * Shows the prizes for one integral grade in a two-column grid and opens a prize's detail screen
 * when it is tapped. initView sets up the grid and requests the list with the integralGradeId
 * extra. initObservable replaces the adapter's data each time the view model posts a list. Tapping
 * a prize that is out of stock only shows a toast.
 */
package com.lorvitix.us.ui.mine.apply_prize

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.integral.PrizeListBean
import com.lorvitix.us.ui.list_empty_view.emptyView
import com.lorvitix.us.ui.mine.apply_prize.detail.ApplyPrizeDetailActivity
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.item_decoration.GridSplitItemDecoration
import android.content.Intent

/**
 * 申请奖品列表
 */
class ApplyPrizeActivity :
    BaseActivity<ApplyPrizeViewModel>(R.layout.activity_apply_prize, ApplyPrizeViewModel::class.java) {

    /**
     * A missing extra becomes an empty string, which is still sent as the request id and passed on
     * to the detail screen.
     */
    val integralGradeId: String by lazy { intent.get<String>("integralGradeId") ?: "" }

    val adapter: ApplyPrizeAdapter by lazy {
        ApplyPrizeAdapter().apply {
            // The empty view shows the no-prize tip whenever the adapter holds no items.
            setEmptyView(
                findViewById<RecyclerView>(R.id.applyPrizeRecyclerView).emptyView(
                    getString(R.string.empty_prize_tip)
                )
            )
            // Only a total inventory above zero opens the detail screen; 0 or below shows the
            // shortage toast instead.
            setOnItemClickListener { _, _, position ->
                // 跳转奖品详情
                if (data[position].totalInventory > 0)
                    startActivity(
                        Intent(this@ApplyPrizeActivity, ApplyPrizeDetailActivity::class.java).putExtras(
                            "id" to data[position].id,
                            "integralGradeId" to integralGradeId
                        )
                    )
                else
                    getString(R.string.sa_inventory_shortage).showToast()
            }
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Ignores the flag it is given, so the title bar is always visible.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.sa_apply_prize)
    }

    override fun initObservable() {
        // The key must be the one the view model posts to. The activity is the lifecycle owner, so
        // updates stop when it is destroyed.
        viewModel?.getMutableLiveData<MutableList<PrizeListBean>>(viewModel!!.requestPrizeListKey)
            ?.observe(this) {
                // 奖品列表
                adapter.setNewData(it)
            }
    }

    override fun initView() {
        // 奖品列表列表
        findViewById<RecyclerView>(R.id.applyPrizeRecyclerView).layoutManager =
            GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.applyPrizeRecyclerView).addItemDecoration(
            GridSplitItemDecoration(
                spanCount = 2,
                splitHeight = getDimen(R.dimen.dp_19).toInt(),
                splitWidth = getDimen(R.dimen.dp_24).toInt(),
                marginLeft = getDimen(R.dimen.dp_24).toInt(),
                marginRight = getDimen(R.dimen.dp_24).toInt(),
                marginTop = getDimen(R.dimen.dp_24).toInt(),
                marginBottom = getDimen(R.dimen.dp_24).toInt()
            )
        )
        findViewById<RecyclerView>(R.id.applyPrizeRecyclerView).adapter = adapter


        viewModel?.requestPrizeList(integralGradeId)
    }
}
