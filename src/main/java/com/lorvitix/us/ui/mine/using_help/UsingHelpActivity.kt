/*
 * Shows the help topics as a tappable list. initView asks the view model for the list and attaches
 * the adapter. initObservable replaces the adapter's data whenever the list LiveData changes.
 * Tapping a row opens a web view with that item's answer passed as HTML and its topic as the
 * title.
 */
package com.lorvitix.us.ui.mine.using_help

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.user.UseHelpBean
import com.lorvitix.us.ui.webview.WebViewActivity
import com.lorvitix.us.utils.extension.putExtras

class UsingHelpActivity : BaseActivity<UsingHelpViewModel>(R.layout.activity_using_help, UsingHelpViewModel::class.java) {

    val adapter: UsingHelpAdapter by lazy { UsingHelpAdapter(R.layout.using_help_recycler_view_item) }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Passes true whatever the caller asks, so the title bar is always shown before its centre
        // title is set.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.my_using_help)
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<MutableList<UseHelpBean>>(requestUseHelpListKey)?.observe(this@UsingHelpActivity, Observer {
                adapter.setNewData(it)
            })
        }
    }

    override fun initView() {
        viewModel?.requestUseHelpList()
        adapter.setOnItemClickListener(OnItemClickListener { _, _, position ->
            startActivity(Intent(this, WebViewActivity::class.java).putExtras(
                "htmlString" to adapter.data[position].answer,
                "titleString" to adapter.data[position].topic
            ))
        })
        findViewById<RecyclerView>(R.id.usingHelpRecyclerView).adapter = adapter
    }
}
