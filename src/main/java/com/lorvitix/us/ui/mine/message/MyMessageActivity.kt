/*
 * Hosts two message pages, system and comment replies, in a ViewPager2, with tab labels that carry
 * unread counts. The counts come from MyMessageViewModel and are requested again in every
 * onResume. The title bar's read-all button calls readAllMessage on haveLoadingViewModel. When
 * readAllMessageKey fires, the observer tells each page that already has a view to mark its items
 * read, then requests the counts again. Tabs and pager stay in step both ways: a tab click sets
 * currentItem, and a page change marks the matching tab selected.
 */
package com.lorvitix.us.ui.mine.message

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.message.NotReadMessageNumberBean
import com.lorvitix.us.ui.mine.message.comment.CommentMessageFragment
import com.lorvitix.us.ui.mine.message.system.SystemMessageFragment
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getStringTemplate

/**
 * 我的消息：系统消息、评论回复两页
 */
class MyMessageActivity : BaseActivity<MyMessageViewModel>(
    R.layout.activity_my_message,
    MyMessageViewModel::class.java
) {
    /**
     * These lazily created instances are both handed to the pager and called directly by the
     * read-all observer, so both paths reach the same fragments.
     */
    private val systemMessageFragment by lazy { SystemMessageFragment.newInstance() }
    private val commentMessageFragment by lazy { CommentMessageFragment.newInstance() }

    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.my_message)
        setTopBarRightTextButtonShow(getString(R.string.message_read_all), getColorForId(R.color.color_FF8EA2)) {
            haveLoadingViewModel?.readAllMessage()
        }
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<NotReadMessageNumberBean>(requestNotReadMessageNumberKey).observe(this@MyMessageActivity) {
                findViewById<TextView>(R.id.systemMessageTab).text =
                    getStringTemplate(R.string.message_tab_unread_template, getString(R.string.message_system_tab), it.systemMessageTotal)
                findViewById<TextView>(R.id.commentMessageTab).text =
                    getStringTemplate(R.string.message_tab_unread_template, getString(R.string.message_comment_tab), it.commentMessageTotal)
            }
            getMutableLiveData<Boolean>(readAllMessageKey).observe(this@MyMessageActivity) {
                // 只刷新已建好视图的页
                if (systemMessageFragment.view != null) systemMessageFragment.readAllMessage()
                if (commentMessageFragment.view != null) commentMessageFragment.readAllMessage()
                // Counts are fetched again after read-all so the tab labels lose their unread
                // numbers.
                requestNotReadMessageNumber()
            }
        }
    }

    override fun initView() {
        val tabs = listOf(findViewById<TextView>(R.id.systemMessageTab), findViewById<TextView>(R.id.commentMessageTab))
        findViewById<ViewPager2>(R.id.messageViewPager).apply {
            // With only two pages, a limit of 2 lets the pager build and keep the page that isn't
            // shown, so both fragment views can exist when read-all arrives.
            offscreenPageLimit = 2
            adapter = object : FragmentStateAdapter(this@MyMessageActivity) {
                override fun getItemCount(): Int = 2

                override fun createFragment(position: Int): Fragment =
                    if (position == 0) systemMessageFragment else commentMessageFragment
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    tabs.forEachIndexed { index, tab -> tab.isSelected = index == position }
                }
            })
        }
        tabs.forEachIndexed { index, tab ->
            tab.onClick { findViewById<ViewPager2>(R.id.messageViewPager).currentItem = index }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel?.requestNotReadMessageNumber()
    }
}
