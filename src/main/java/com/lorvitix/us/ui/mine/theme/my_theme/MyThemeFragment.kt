/*
 * Shows the locally stored themes in a two-column grid and lets the user switch back to the
 * default theme or open a theme's detail screen. The view model publishes the list through a keyed
 * LiveData that is observed into the adapter. A "modifyThemeKey" event only redraws the rows, so
 * the marker follows the saved id. Each time the fragment becomes visible, expired themes are
 * pruned and the list is reloaded.
 */
package com.lorvitix.us.ui.mine.theme.my_theme

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.dao.LocalTheme
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.ui.mine.theme.detail.ThemeDetailActivity
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.item_decoration.GridSplitItemDecoration
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil
import kotlinx.android.synthetic.main.my_theme_fragment.*
import skin.support.SkinCompatManager

/**
 * @desc 我的主题
 */
class MyThemeFragment : BaseFragment<MyThemeViewModel>(
    R.layout.my_theme_fragment, MyThemeViewModel::class.java
) {

    companion object {
        fun newInstance(): MyThemeFragment {
            return MyThemeFragment()
        }
    }

    private val myThemeAdapter: MyThemeAdapter by lazy {
        MyThemeAdapter()
    }

    override fun initObservable() {
        // Copied with toMutableList because the adapter keeps a mutable list; a null value is
        // passed on as null.
        viewModel?.getMutableLiveData<List<LocalTheme>>(viewModel!!.queryLocalThemeListKey)?.observe(this, Observer {
            myThemeAdapter.setNewData(it?.toMutableList())
        })

        //修改主题
        LiveEventBus.get("modifyThemeKey", String::class.java).observe(this, Observer {
            // The payload is ignored; rebinding is enough because the adapter rereads the saved
            // theme id for each row.
            myThemeAdapter.notifyDataSetChanged()
        })
    }

    override fun isUserVisible() {
        //从网络中请求，看本地存储的主题是否还有效，如果无效，在本地将其删除掉
        viewModel?.requestAndDeleteLocalTheme()
        // Both calls start their own scopes, so this query may finish before pruning does; the
        // view model queries again after deleting.
        viewModel?.queryLocalTheme()
    }

    override fun initView() {
        myThemeRecyclerView.adapter = myThemeAdapter
        myThemeRecyclerView.layoutManager = GridLayoutManager(activity, 2)
        myThemeRecyclerView.addItemDecoration(
            GridSplitItemDecoration(
                getDimen(R.dimen.dp_19).toInt(), getDimen(R.dimen.dp_24).toInt(), 2
            )
        )
        viewModel?.queryLocalTheme()

        //条目点击
        myThemeAdapter.setOnItemClickListener { adapter, view, position ->
            //默认主题不可以进入详情页
            if (myThemeAdapter.data[position].themeId == "1") {
                // Only on confirmation: restores the default skin, saves "1" as the current theme
                // id and posts modifyThemeKey so the marker is redrawn.
                activity?.showDefaultDialog(getString(R.string.theme_change_default_theme), confirmBlock = {
                    SkinCompatManager.getInstance().restoreDefaultTheme() // 恢复默认皮肤
                    SharedPreferencesUtil.putValue("CURRENT_USER_THEME_ID", "1")
                    LiveDataBus.postBus("modifyThemeKey", "1")
                })
            } else {
                val themeIdPair = "themeId" to myThemeAdapter.data[position].themeId
                activity?.startActivity(
                    Intent(activity, ThemeDetailActivity::class.java).putExtras(themeIdPair)
                )
            }
        }
    }

    override fun lazyInitData() {
    }
}
