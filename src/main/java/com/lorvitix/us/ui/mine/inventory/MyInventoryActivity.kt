/*
 * Shows the user's inventory list, filtered by three tab buttons: all, unsubmitted and submitted.
 * The only tab state is each button's isSelected flag. checkBtnState sets those flags, and
 * getListData reads them to choose the status code it sends to the view model. Pages come back
 * through the LiveData observer in initObservable, which replaces or appends adapter data and ends
 * the refresh and load-more animations. The header tip's closed state is kept in shared
 * preferences, so dismissing it lasts across visits.
 */
package com.lorvitix.us.ui.mine.inventory

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.inventory.InventoryBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.ui.list_empty_view.emptyView
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil

import skin.support.content.res.SkinCompatResources

class MyInventoryActivity:
    BaseActivity<MyInventoryViewModel>(R.layout.activity_my_inventory,MyInventoryViewModel::class.java) {

    /**
     * Passed to the adapter only once, when the lazy adapter is first built, so later changes
     * would not reach it.
     */
    private var functionEnabled = false

    /**
     * Defaults to false, so the header tip shows until its close button has stored true under the
     * same key.
     */
    private fun isCloseHeader() =
        SharedPreferencesUtil.getValue<Boolean>("CLOSE_INVENTORY_TIP", false)


    /**
     * Ignores the isVisible argument and always makes the title bar visible.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).setText(R.string.inventory)
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<PageBean<InventoryBean>>(requestInventoryListKey)
                .observe(this@MyInventoryActivity, Observer {
                    // For example, page 3 of totalPageNo 3 gives true, which tells the refresh
                    // layout there is no more data to load.
                    val loadComplete = it.page >= it.totalPageNo
                    findViewById<SmartRefreshLayout>(R.id.refreshInventoryLayout).finishLoadMore(0, true, loadComplete)
                    // Page 1 means a fresh load from a refresh or a tab switch, so it replaces the
                    // list and stops the pull-to-refresh. Any later page is appended.
                    if (it.page == 1){
                        adapter.setNewData(it.array)
                        findViewById<SmartRefreshLayout>(R.id.refreshInventoryLayout).finishRefresh()
                    }else{
                        adapter.addData(it.array)
                    }
                    // Checked on every delivery, so the header follows the stored flag each time
                    // data arrives.
                    if (!isCloseHeader()){
                        findViewById<View>(R.id.headerLayout).visibility = View.VISIBLE
                    }else{
                        findViewById<View>(R.id.headerLayout).visibility = View.GONE
                    }
                })
        }
    }

    override fun initView() {
        // This first use of adapter is what runs its lazy initializer.
        findViewById<RecyclerView>(R.id.inventoryRecyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.inventoryRecyclerView).addItemDecoration(LinearDecoration(getDimen(R.dimen.dp_24).toInt()))
        val allBtn = findViewById<QMUIFrameLayout>(R.id.allBtn)
        val allBtnText = findViewById<TextView>(R.id.allBtnText)
        // Must run before getListData, which sends a request only when one of the tab buttons is
        // selected. With none selected, its when matches nothing and nothing loads.
        checkBtnState(allBtn,allBtnText)
        getListData()

        findViewById<View>(R.id.headerLayout).findViewById<ImageView>(R.id.closeBtn).onClick {
            findViewById<View>(R.id.headerLayout).visibility = View.GONE
            SharedPreferencesUtil.putValue("CLOSE_INVENTORY_TIP", true)
        }

        findViewById<View>(R.id.headerLayout).findViewById<TextView>(R.id.goToBuy).onClick {
            //跳转天猫商场
            startActivity(Intent().apply {
                // Opens UserInfo.tianmaoUrl through a VIEW intent, leaving it to whichever app
                // handles that URI.
                action = "android.intent.action.VIEW"
                val uri: Uri =  Uri.parse(UserInfo.tianmaoUrl)
                data = uri
            })
        }

        // Each tab click selects that tab and reloads from the first page, since refresh defaults
        // to true.
        findViewById<QMUIFrameLayout>(R.id.allBtn).onClick {
            checkBtnState(allBtn,allBtnText)
            getListData()
        }
        findViewById<QMUIFrameLayout>(R.id.unSubmittedBtn).onClick {
            checkBtnState(findViewById<QMUIFrameLayout>(R.id.unSubmittedBtn), findViewById(R.id.unSubmittedBtnText))
            getListData()
        }
        findViewById<QMUIFrameLayout>(R.id.submittedBtn).onClick {
            checkBtnState(findViewById<QMUIFrameLayout>(R.id.submittedBtn), findViewById(R.id.submittedBtnText))
            getListData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshInventoryLayout).setOnRefreshListener {
            getListData(true)
        }.setOnLoadMoreListener {
            getListData(false)
        }
    }

    /**
     * Maps the selected tab to the status code it requests: all gives 0, unsubmitted gives 4 and
     * submitted gives 3. The branches are checked in that order, so the first selected button
     * wins.
     */
    private fun getListData(refresh: Boolean = true) {
        when {
            (findViewById<QMUIFrameLayout>(R.id.allBtn).isSelected) -> {
                viewModel?.requestInventoryList(0, refresh)
            }
            (findViewById<QMUIFrameLayout>(R.id.unSubmittedBtn).isSelected) -> {
                viewModel?.requestInventoryList(4, refresh)
            }
            (findViewById<QMUIFrameLayout>(R.id.submittedBtn).isSelected) -> {
                viewModel?.requestInventoryList(3, refresh)
            }
        }
    }

    /**
     * Built lazily, so the findViewById and the empty view inside run only on first use.
     * headerWithEmptyEnable lets the empty tip appear alongside a header.
     */
    val adapter: MyInventoryListAdapter by lazy {
        MyInventoryListAdapter(functionEnabled).apply {
            headerWithEmptyEnable = true
            setEmptyView(findViewById<RecyclerView>(R.id.inventoryRecyclerView).emptyView(getString(R.string.empty_inventory_tip)))
        }
    }

    /**
     * Selects only the button whose id matches btn and unselects the rest. Only the selected
     * button gets the pink shadow at 5dp elevation. The others drop to elevation 0 but keep their
     * shadow color. Texts are matched by their own id, so callers must pass the text that belongs
     * to btn. The casts assume all three buttons are QMUIFrameLayouts.
     */
    private fun checkBtnState(btn: View, btnText: View) {
        val btnList = listOf<View>(
            findViewById(R.id.allBtn),
            findViewById(R.id.unSubmittedBtn),
            findViewById(R.id.submittedBtn)
        )
        val btnTextList = listOf<View>(
            findViewById(R.id.allBtnText),
            findViewById(R.id.unSubmittedBtnText),
            findViewById(R.id.submittedBtnText)
        )
        btnList.forEach { view ->
            view.isSelected = view.id == btn.id
            if (view.id == btn.id) {
                view.apply {
                    this as QMUIFrameLayout
                    this.shadowColor = SkinCompatResources.getColor(
                        this@MyInventoryActivity,
                        R.color.color_4DFF8EA2
                    )
                    this.shadowElevation = getDimen(R.dimen.dp_5).toInt()
                }
            } else {
                view.apply {
                    this as QMUIFrameLayout
                    this.shadowElevation = 0
                }
            }
        }
        btnTextList.forEach { view ->
            view.isSelected = view.id == btnText.id
        }
    }
}
