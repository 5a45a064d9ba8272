/*
 * Shows the paged list of comment-reply messages and lets the user open or delete one. initView
 * attaches the adapter and requests the first page, and pull-to-refresh and load-more request
 * again. The observers in initObservable replace or extend the list, and remove a message once the
 * view model posts its id as deleted.
 */
package com.lorvitix.us.ui.mine.message.comment

import android.content.Intent
import androidx.lifecycle.Observer
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.model.message.MessageBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.ui.list_empty_view.emptyView
import com.lorvitix.us.ui.mine.inventory.LinearDecoration
import com.lorvitix.us.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.putExtras
import kotlinx.android.synthetic.main.fragment_comment_message.view.*

class CommentMessageFragment : BaseFragment<CommentMessageViewModel>(R.layout.fragment_comment_message, CommentMessageViewModel::class.java) {

    // Built lazily with requireView, so the first access must come after the view exists; initView
    // is where that first access happens.
    val adapter by lazy {
        CommentMessageAdapter().apply {
            setEmptyView(emptyView(requireView().commentMessageRecyclerView, getString(R.string.empty_message_tip), true, R.mipmap.empty_message_img))
            addChildClickViewIds(R.id.deleteReply)
            setOnItemChildClickListener { _, _, position ->
                activity?.showDefaultDialog(getString(R.string.dialog_delete_message_tip)) {
                    // Only the id string is sent from here. The row is removed later, when the
                    // view model posts the same string back to the delete observer.
                    viewModel?.deleteCommentMessage(data[position].id.toString())
                }
            }
            // Opens the comment detail using the message's correlationId, not its own id.
            setOnItemClickListener { _, _, position ->
                val pairs = arrayOf("commentId" to data[position].correlationId.toString())
                activity?.startActivity(Intent(activity, CommentDetailActivity::class.java).putExtras(*pairs))
            }
        }
    }

    // Marks the loaded rows as read on screen only; nothing is sent to the view model from here.
    fun readAllMessage() {
        adapter.data.forEach {
            it.ifRead = true
        }
        adapter.notifyDataSetChanged()
    }

    override fun initObservable() {
        viewModel?.apply {
            getMutableLiveData<PageBean<MessageBean>>(requestCommentMessageKey).observe(this@CommentMessageFragment, Observer<PageBean<MessageBean>> {
                // noMoreData becomes true once the last page arrives, for example page 3 of 3.
                requireView().commentMessageRefresh.finishLoadMore(0,true, it.page >= it.totalPageNo)
                // Page 1 replaces the whole list and ends a refresh; every later page is appended
                // instead.
                if (it.page == 1) {
                    adapter.setNewData(it.array)
                    requireView().commentMessageRefresh.finishRefresh()
                } else {
                    adapter.addData(it.array)
                }
            })

            getMutableLiveData<String>(deleteCommentMessageKey).observe(this@CommentMessageFragment, Observer<String> {
                // Removing while iterating the adapter data would throw, so look up the index first
                val index = adapter.data.indexOfFirst { message -> it == message.id.toString() }
                // An id that is no longer in the list gives -1 and is ignored.
                if (index >= 0) {
                    adapter.remove(index)
                }
            })
        }
    }

    override fun initView() {
        requireView().commentMessageRecyclerView.adapter = adapter
        requireView().commentMessageRecyclerView.addItemDecoration(LinearDecoration(getDimen(R.dimen.dp_16).toInt()))
        // Pull-to-refresh passes the same true argument as this first load, while load-more passes
        // false.
        viewModel?.requestCommentMessage(true)
        requireView().commentMessageRefresh
                .setOnRefreshListener {
                    viewModel?.requestCommentMessage(true)
            }
            .setOnLoadMoreListener {
                viewModel?.requestCommentMessage(false)
            }
    }

    companion object {
        fun newInstance() = CommentMessageFragment()
    }
}
