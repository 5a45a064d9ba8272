/*
 * Shows the user's system messages as a paged list with pull-to-refresh and load-more, opens a
 * screen chosen by each message's subtype when it is tapped, and deletes a message on swipe. The
 * refresh and load-more listeners ask SystemMessageViewModel for a page. Results come back as
 * LiveData under requestSystemMessageKey, where page 1 replaces the list and later pages are
 * appended. Read and delete requests make the same round trip through their own keys, and the list
 * changes only when the matching id comes back. A confirmed read also asks the host activity's
 * MyMessageViewModel to reload the unread count.
 */
package com.lorvitix.us.ui.mine.message.system

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lorvitix.us.BaseApp
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.model.message.MessageBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.ui.dialog.showLoadingTipDialog
import com.lorvitix.us.ui.list_empty_view.emptyView
import com.lorvitix.us.ui.mine.inventory.LinearDecoration
import com.lorvitix.us.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.us.ui.mine.message.MyMessageActivity
import com.lorvitix.us.ui.mine.message.MyMessageViewModel
import com.lorvitix.us.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.us.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.us.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.putExtras

//系统消息
class SystemMessageFragment : BaseFragment<SystemMessageViewModel>(
    R.layout.fragment_system_message,
    SystemMessageViewModel::class.java
) {
    companion object {
        /**
         * Takes no arguments, so the fragment carries no state from its creator.
         */
        fun newInstance(): SystemMessageFragment {
            return SystemMessageFragment()
        }
    }

    /**
     * Scoped to the host activity so the unread count is shared with it. The cast throws
     * ClassCastException if the fragment is hosted by any activity other than MyMessageActivity.
     */
    private val activityViewModel: MyMessageViewModel by lazy {
        ViewModelProvider(
            activity as MyMessageActivity,
            SavedStateViewModelFactory(BaseApp.application, this)
        ).get(MyMessageViewModel::class.java)
    }

    /**
     * Built on first access and calls requireView() for the empty view, so it must first be
     * touched after the view exists. initView does this when it assigns the adapter.
     */
    val adapter: SystemMessageAdapter by lazy {
        return@lazy SystemMessageAdapter().apply {
            this.setEmptyView(
                requireView().findViewById<RecyclerView>(R.id.systemMessageRecyclerView)
                    .emptyView(
                        getString(R.string.empty_message_tip),
                        true,
                        R.mipmap.empty_message_img
                    )
            )
            // Only these two child views report clicks, and the listener below handles exactly
            // these ids.
            this.addChildClickViewIds(R.id.content_view, R.id.swipe_right_view)
            this.setOnItemChildClickListener { _, view, position ->

                when (view.id) {
                    R.id.content_view -> {
                        // Every tap on the content marks the message read on the server, whatever
                        // its subtype. The local row changes only when the read observer receives
                        // this id.
                        viewModel?.readSystemMessage(this.data[position].id.toString())

                        // Subtypes 1, 3, 6 and 8 open the inventory, 2 opens points, and 5 opens a
                        // comment screen. Any other subtype is only marked read and stays on this
                        // screen.
                        when (this.data[position].subtype) {
                            1 -> {
                                activity?.let { it.startActivity(Intent(it, MyInventoryActivity::class.java).putExtras()) }
                            }
                            2 -> {//积分
                                activity?.let { it.startActivity(Intent(it, IntegralActivity::class.java).putExtras()) }
                            }
                            3 -> {
                                activity?.let { it.startActivity(Intent(it, MyInventoryActivity::class.java).putExtras()) }
                            }
                            5 -> {///回复评论
                                // A commentId of 0 opens the news detail using correlationId as
                                // "id". Any other value opens that comment's detail, so a
                                // commentId of 42 passes "commentId"="42".
                                if (this.data[position].commentId.toInt() == 0) {//跳转新闻详情
                                    activity?.let {
                                        it.startActivity(
                                            Intent(it, NewsDetailExcellentCommentActivity::class.java)
                                                .putExtras(Pair("id", this.data[position].correlationId.toString()))
                                        )
                                    }
                                } else {//跳转回复详情
                                    activity?.let {
                                        it.startActivity(
                                            Intent(it, CommentDetailActivity::class.java)
                                                .putExtras(Pair("commentId", this.data[position].commentId.toString()))
                                        )
                                    }
                                }
                            }
                            6 -> {
                                activity?.let { it.startActivity(Intent(it, MyInventoryActivity::class.java).putExtras()) }
                            }
                            8 -> {
                                activity?.let { it.startActivity(Intent(it, MyInventoryActivity::class.java).putExtras()) }
                            }
                        }
                    }
                    R.id.swipe_right_view -> {///右滑删除
                        // The loading dialog is shown here. The row is removed only after the
                        // delete observer receives its id.
                        activity?.showLoadingTipDialog(
                            getString(R.string.toast_requesting)
                        )
                        viewModel?.deleteSystemMessage(this.data[position].id.toString())
                    }
                }

            }
        }
    }

    override fun initObservable() {
        viewModel?.apply {
            // Page 1 replaces the data, ends the refresh and clears the no-more flag. Any later
            // page is appended, and the no-more flag is set once page >= totalPageNo, so page 3 of
            // 3 disables further load-more.
            getMutableLiveData<PageBean<MessageBean>>(viewModel!!.requestSystemMessageKey).observe(this@SystemMessageFragment,
                Observer<PageBean<MessageBean>> { systemMessageBean ->

                    if (systemMessageBean.page == 1) {
                        adapter.setNewData(systemMessageBean.array)
                        requireView().findViewById<SmartRefreshLayout>(R.id.systemMessageRefresh)
                            .finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.systemMessageRefresh)
                            .resetNoMoreData()
                    } else {
                        adapter.addData(systemMessageBean.array)
                        requireView().findViewById<SmartRefreshLayout>(R.id.systemMessageRefresh)
                            .finishLoadMore(
                                0,
                                true,
                                systemMessageBean.page >= systemMessageBean.totalPageNo
                            )
                    }
                })

            // The emitted value is the deleted message's id as a string. Only the first matching
            // row is removed, and an id that is no longer in the list changes nothing.
            getMutableLiveData<String>(viewModel!!.deleteSystemMessageKey).observe(
                this@SystemMessageFragment,
                Observer<String> {
                    //删除成功
                    for (i in 0 until adapter.data.size) {
                        if (it == adapter.data[i].id.toString()) {
                            adapter.remove(i)
                            break
                        }
                    }
                })

            // For the first row whose id matches, the read flag is set, the whole list is redrawn
            // and the activity reloads the unread count.
            getMutableLiveData<String>(viewModel!!.readSystemMessageKey).observe(
                this@SystemMessageFragment,
                Observer<String> {
                    //已读成功
                    for (message in adapter.data) {
                        if (message.id.toString() == it) {
                            message.ifRead = true
                            adapter.notifyDataSetChanged()
                            activityViewModel.requestNotReadMessageNumber()
                            break
                        }
                    }
                })
        }
    }

    override fun lazyInitData() {
        // Starts the refresh animation, which fires the refresh listener and so loads page 1.
        requireView().findViewById<SmartRefreshLayout>(R.id.systemMessageRefresh).autoRefresh()

    }

    override fun initView() {
        // Assigning the adapter here is what first builds the lazy adapter once the view exists.
        requireView().findViewById<RecyclerView>(R.id.systemMessageRecyclerView).adapter =
            this@SystemMessageFragment.adapter

        requireView().findViewById<RecyclerView>(R.id.systemMessageRecyclerView).addItemDecoration(
            LinearDecoration(
                getDimen(R.dimen.dp_16).toInt()
            )
        )

        // Refresh passes true and load-more uses the default argument. Whether the data is
        // replaced or appended is decided by the page number in the response, not by which
        // listener fired.
        requireView().findViewById<SmartRefreshLayout>(R.id.systemMessageRefresh).setOnRefreshListener {
            viewModel?.requestSystemMessage(true)
        }.setOnLoadMoreListener {
            viewModel?.requestSystemMessage()
        }
    }


    /**
     * Only updates the local flags and redraws. It makes no server call and does not reload the
     * unread count.
     */
    fun readAllMessage() {
        for (message in adapter.data) {
            message.ifRead = true
        }
        adapter.notifyDataSetChanged()
    }



}
