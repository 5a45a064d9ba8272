/*
 * Drives the home screen from three LiveData streams of HomeViewModel: a background image, a list
 * of bubble texts and an unread-message count. lazyInitData requests the background and bubbles
 * once. The unread count is requested again each time isUserVisible runs, but only for a logged-in
 * user; otherwise the badge is hidden directly. Tapping the bubble advances a shared index, and
 * showBubble wraps it with a modulo so the texts cycle.
 */
package com.lorvitix.us.ui.home

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.home.BubbleBean
import com.lorvitix.us.model.home.HomeBackgroundBean
import com.lorvitix.us.model.message.NotReadMessageNumberBean
import com.lorvitix.us.ui.mine.message.MyMessageActivity
import com.lorvitix.us.ui.news.list.NewsListActivity
import com.lorvitix.us.utils.extension.HandleNotLoginType
import com.lorvitix.us.utils.extension.getStatusBarHeight
import com.lorvitix.us.utils.extension.isLogin
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.topMargin

/**
 * 首页：背景图、气泡文案(点一下换下一条)、消息入口与未读角标、资讯入口
 */
class HomeFragment : BaseFragment<HomeViewModel>(R.layout.fragment_home, HomeViewModel::class.java) {
    private var bubbles: List<BubbleBean> = listOf()
    /**
     * Only grows on taps and resets to 0 with each new list; with 3 bubbles, an index of 4 shows
     * bubbles[4 % 3], which is bubbles[1].
     */
    private var bubbleIndex = 0

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<HomeBackgroundBean>(requestBackgroundKey).observe(viewLifecycleOwner) {
                requireView().findViewById<ImageView>(R.id.homeBackground)
                    .loadImage(path = it.backgroundImg, placeholder = R.mipmap.home_logo)
            }
            getMutableLiveData<List<BubbleBean>>(requestBubbleListKey).observe(viewLifecycleOwner) {
                bubbles = it
                // A fresh list restarts the cycle from its first text.
                bubbleIndex = 0
                showBubble()
            }
            getMutableLiveData<NotReadMessageNumberBean>(requestNotReadMessageKey).observe(viewLifecycleOwner) {
                showUnread(it.messageTotal)
            }
        }
    }

    override fun initView() {
        // Pushes the top bar down by the status-bar height so it sits below the status bar.
        requireView().findViewById<View>(R.id.homeTopBar).topMargin += getStatusBarHeight()
        requireView().findViewById<TextView>(R.id.homeBubble).onClick {
            bubbleIndex++
            showBubble()
        }
        requireView().findViewById<ImageView>(R.id.homeMessage).onClick {
            isLogin(HandleNotLoginType.JUMP_TO_LOGIN) {
                startActivity(Intent(activity, MyMessageActivity::class.java).putExtras())
            }
        }
        requireView().findViewById<TextView>(R.id.homeNewsEntry).onClick {
            startActivity(Intent(activity, NewsListActivity::class.java).putExtras())
        }
    }

    override fun lazyInitData() {
        viewModel?.requestBackground()
        viewModel?.requestBubbleList()
    }

    override fun isUserVisible() {
        if (UserInfo.isLogin) viewModel?.requestNotReadMessage() else showUnread(0)
    }

    private fun showBubble() {
        requireView().findViewById<TextView>(R.id.homeBubble).run {
            visibility = if (bubbles.isEmpty()) View.GONE else View.VISIBLE
            if (bubbles.isNotEmpty()) text = bubbles[bubbleIndex % bubbles.size].content
        }
    }

    private fun showUnread(total: Int) {
        requireView().findViewById<TextView>(R.id.unreadMessageNumber).run {
            // INVISIBLE rather than GONE keeps the badge's space in the layout when the count is
            // 0.
            visibility = if (total != 0) View.VISIBLE else View.INVISIBLE
            text = total.toString()
        }
    }
}
