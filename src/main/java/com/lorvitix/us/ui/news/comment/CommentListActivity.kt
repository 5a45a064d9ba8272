/*
 * Shows the comments for one news item, taken from the launching intent, in a paged list with two
 * header views and a reply box pinned at the bottom. Pull-to-refresh, load-more, sort choice and
 * comment posting all go through the view model, and the results come back through LiveData keys
 * observed in initObservable. Those observers patch the adapter's data in place rather than
 * reloading, except after a new top-level comment, which refetches page one. The send button's
 * click handler is swapped between top-level comment mode (resetCommentInput) and reply mode
 * (showCommentBottomInput), and the current input hint tells which mode is active. Scrolling moves
 * the reply box between two constraint positions, and scaleState records which position it is in.
 */
package com.lorvitix.us.ui.news.comment

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.news.CommentBean
import com.lorvitix.us.model.news.NewDetailBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.ui.dialog.showBottomSheet
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.ui.dialog.showPopupView
import com.lorvitix.us.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.getStatusBarHeight
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.setHeight
import com.lorvitix.us.utils.extension.showToast
import kotlin.math.abs

/**
 * @desc: 评论列表
 */
class CommentListActivity : BaseActivity<CommentListViewModel>(
    R.layout.activity_comment_list,
    CommentListViewModel::class.java
) {

    /**
     * Holds the last position applied by animatorConstrain: true after the reply box was attached
     * below scrollView, false while it sits at scrollView's bottom edge. It starts false, so a
     * first call with false does nothing.
     */
    var scaleState: Boolean = false

    /**
     * Required extra; the !! means a missing "newsDetailBean" throws on first access, which
     * happens in initView at the latest.
     */
    private val newsDetailBean: NewDetailBean by lazy {
        intent.get<NewDetailBean>("newsDetailBean")!!
    }
    /**
     * Optional sort code. It is passed only to the first load in initView; refresh, load-more and
     * the new-comment reload call requestCommentList without it.
     */
    private val sort: Int? by lazy {
        intent.get<Int>("sort")
    }

    private val commentListAdapter: CommentListAdapter by lazy {
        CommentListAdapter().apply {
            // moreCommentAction is registered but has no branch in the child click handler, so
            // taps on it do nothing here.
            addChildClickViewIds(R.id.goToChildComment,R.id.goodCommentAction,R.id.deleteCommentAction,R.id.replyCommentAction,R.id.moreCommentAction)
            // A plain row tap passes the same id as both the comment id and the relevance id, so a
            // reply from this menu targets the top-level comment itself.
            setOnItemClickListener { _, _, position ->
                showOptionMenuBottomSheetView(
                    data[position].id.toString(),
                    data[position].id.toString(),
                    data
                )
            }
            // Gate shared by every row's like button: 1 while a like or unlike request is in
            // flight, 0 once its callback runs. Taps during that window are ignored, so two rapid
            // taps cannot send two requests.
            var likeCommentLock = 0
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.goToChildComment -> {
                        startActivity(
                            Intent(
                                this@CommentListActivity,
                                CommentDetailActivity::class.java
                            ).putExtras(
                                "commentId" to data[position].id.toString()
                            )
                        )
                    }
                    R.id.goodCommentAction -> {
                        if (likeCommentLock == 1) {
                            return@setOnItemChildClickListener
                        } else {
                            likeCommentLock = 1
                            // The button's selected state is read as "already liked", so a
                            // selected button sends an unlike and an unselected one sends a like.
                            if (view.isSelected) {
                                viewModel?.requestCancelLikeThisComment(data[position].id.toString()) {
                                    likeCommentLock = 0
                                }
                            } else {
                                viewModel?.requestLikeThisComment(data[position].id.toString()) {
                                    likeCommentLock = 0
                                }
                            }
                        }
                    }
                    R.id.deleteCommentAction -> {
                        showDefaultDialog(getString(R.string.dialog_delete_message_tip)) {
                            // The delete is only requested after the dialog is confirmed; the row
                            // is removed later, by the requestDeleteCommentListKey observer.
                            viewModel?.requestDeleteOwnComment(data[position].id.toString())
                        }
                    }
                    R.id.replyCommentAction -> {
                        val commentId = data[position].id
                        // The name only fills the reply hint; an empty string is used when the
                        // view model is null.
                        val userName = viewModel?.getCommentName(commentId,data) ?: ""
                        showCommentBottomInput(commentId.toString(), commentId.toString(), userName)
                    }
                }
            }
        }
    }

    /**
     * Fills in the base title bar but passes false to the base implementation, so the screen uses
     * its own commentListTopBar instead, sized to the status bar plus 45dp.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.comment_list)
        super.initTitleBarLayout(false)


        findViewById<View>(R.id.commentListTopBar).setHeight = getStatusBarHeight() + getDimen(R.dimen.dp_45).toInt()
        findViewById<View>(R.id.commentListTopBar).findViewById<TextView>(R.id.centerTitle).text = getString(R.string.comment_list)
        findViewById<View>(R.id.commentListTopBar).findViewById<ImageView>(R.id.goBackImg).onClick { finish() }

    }

    override fun initObservable() {
        val viewModel = viewModel ?: return
        // finishLoadMore's third argument marks "no more data" once the page number reaches the
        // total, e.g. page 3 of 3. Page 1 replaces the list and resets that flag, except when
        // there is only one page, where it must stay set.
        viewModel.getMutableLiveData<PageBean<CommentBean>>(viewModel.requestNewsCommentKey).observe(this, Observer<PageBean<CommentBean>> { commentPage ->
            findViewById<SmartRefreshLayout>(R.id.commentListRefreshLayout)
                .finishLoadMore(0, true, commentPage.page >= commentPage.totalPageNo)
            if (commentPage.page == 1) {
                commentListAdapter.setNewData(commentPage.array)
                findViewById<SmartRefreshLayout>(R.id.commentListRefreshLayout).finishRefresh(true)
                if (commentPage.totalPageNo != 1) {
                    findViewById<SmartRefreshLayout>(R.id.commentListRefreshLayout).resetNoMoreData()
                }
            } else {
                commentListAdapter.addData(commentPage.array)
            }
        })

        viewModel.getMutableLiveData<String>(viewModel.requestLikeCommentListKey).observe(this, Observer<String> {
            // The LiveData carries the comment id as a string. The match is marked liked, its
            // count goes up by one and its row is redrawn. The adapter position adds the header
            // count: data index 0 becomes position 2 with the two headers from initView.
            commentListAdapter.data.forEachIndexed { index, commentBean ->
                if (commentBean.id == it.toLong()) {
                    commentBean.ifLike = true
                    commentBean.like = commentBean.like.plus(1)
                    commentListAdapter.notifyItemChanged(index + commentListAdapter.headerLayoutCount)
                    // Ends the observer after the first match; comment ids are expected to be
                    // unique.
                    return@Observer

                }
            }

        })

        // Mirrors the like observer: clears ifLike, lowers the count by one and redraws only that
        // row.
        viewModel.getMutableLiveData<String>(viewModel.requestCancelLikeCommentListKey).observe(this, Observer<String> {
            commentListAdapter.data.forEachIndexed { index, commentBean ->
                if (commentBean.id == it.toLong()) {
                    commentBean.ifLike = false
                    commentBean.like = commentBean.like.minus(1)
                    commentListAdapter.notifyItemChanged(index + commentListAdapter.headerLayoutCount)
                    return@Observer
                }
            }
        })

        // After a reply succeeds, raises the parent's reply count and appends the current user's
        // nickname to its reply-name list. Both !! calls throw if those fields or the user info
        // are null, and the whole list is redrawn.
        viewModel.getMutableLiveData<String>(viewModel.requestReplyCommentListKey).observe(this, Observer<String> {
            commentListAdapter.data.forEachIndexed { index, commentBean ->
                if (commentBean.id == it.toLong()) {
                    commentBean.replyNum = commentBean.replyNum!!.plus(1)
                    commentBean.replyUserName!!.add(UserInfo.userInfo!!.nickName)
                    commentListAdapter.notifyDataSetChanged()
                    return@Observer
                }
            }
        })

        viewModel.getMutableLiveData<String>(viewModel.requestDeleteCommentListKey).observe(this, Observer<String> {
            // Returns as soon as the match is removed, so the forEach never goes on over the list
            // it just changed.
            commentListAdapter.data.forEach { commentBean ->
                if (commentBean.id == it.toLong()) {
                    commentListAdapter.remove(commentBean)
                    return@Observer
                }
            }
        })

        // A new top-level comment cannot be placed locally, so page one is requested again without
        // a sort code.
        viewModel.getMutableLiveData<String>(viewModel.requestCommentNewsListKey).observe(this, Observer<String> {
            this@CommentListActivity.viewModel?.requestCommentList(newsDetailBean.id.toString(), refresh = true)
        })
    }

    override fun initView() {
        // Any nonzero keyboard height fades in the shadow overlay; hiding the keyboard does not
        // remove the overlay here.
        KeyboardUtils.registerSoftInputChangedListener(this, KeyboardUtils.OnSoftInputChangedListener {
            if (it != 0) {
                QMUIViewHelper.fadeIn(findViewById<View>(R.id.shadowView), 200, null, true)
            }
        })
        // Tapping the overlay is the way out of input mode: it fades itself out and closes the
        // keyboard.
        findViewById<View>(R.id.shadowView).onClick {
            QMUIViewHelper.fadeOut(it, 200, null, true)
            KeyboardUtils.hideSoftInput(this@CommentListActivity)
        }
        // Puts the send button in top-level comment mode before any reply is started.
        resetCommentInput()
        // The news summary header is added first and the sort header second; the like and unlike
        // observers rely on this header count for their position offset.
        commentListAdapter.addHeaderView(getNewsInfoHeaderView())
        commentListAdapter.addHeaderView(getHeaderView())

        findViewById<SmartRefreshLayout>(R.id.commentListRefreshLayout)
            .setOnRefreshListener {
                viewModel?.requestCommentList(newsDetailBean.id.toString(), refresh = true)
            }
            .setOnLoadMoreListener {
                viewModel?.requestCommentList(newsDetailBean.id.toString())
            }

        findViewById<RecyclerView>(R.id.commentDetailRecyclerView).adapter = commentListAdapter
        // The first load is the only one that sends the sort code from the intent.
        viewModel?.requestCommentList(newsDetailBean.id.toString(), sort, refresh = true)

        findViewById<RecyclerView>(R.id.commentDetailRecyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Scrolls of 5 pixels or less are ignored so small jitter does not move the
                    // box. For example, dy = 12 closes the keyboard, attaches the box below
                    // scrollView and restores comment mode, while dy = -12 moves it back to
                    // scrollView's bottom.
                    if (abs(dy) > 5) {
                        if (KeyboardUtils.isSoftInputVisible(this@CommentListActivity)) {
                            KeyboardUtils.hideSoftInput(this@CommentListActivity)
                        }
                        animatorConstrain(dy > 0)
                        resetCommentInput()
                    }
                }
            })
    }

    /**
     * The header shows the news cover, title, introduction, date, like count and share count. A
     * tap anywhere else on it closes the screen.
     */
    private fun getNewsInfoHeaderView(): View {
        return View.inflate(this, R.layout.comment_list_news_info_header_layout, null).apply {
            findViewById<ImageView>(R.id.excellentCommentIcon).loadImage(
                path = newsDetailBean.coverUrl,
                placeholder = R.mipmap.apply_prize_list_placeholder
            )
            findViewById<TextView>(R.id.excellentCommentTitle).text = newsDetailBean.title
            findViewById<TextView>(R.id.excellentCommentSubtitle).text = newsDetailBean.introduction
            // issueTime is read as epoch milliseconds and shown month-first.
            findViewById<TextView>(R.id.newsTime).text = TimeUtils.millis2String(newsDetailBean.issueTime, "MM-dd-yyyy")
            findViewById<View>(R.id.newsTime).onClick {

            }
            findViewById<TextView>(R.id.thumbConsentAction).text = newsDetailBean.like.toString()
            findViewById<View>(R.id.thumbConsentAction).onClick {

            }
            findViewById<TextView>(R.id.shareAction).text = newsDetailBean.shareNum.toString()
            findViewById<View>(R.id.shareAction).onClick {

            }
            onClick { finish() }
        }

    }

    private fun getHeaderView(): View {
        return View.inflate(this, R.layout.comment_list_header_layout, null).apply {

            // The safe call leaves the count unset when the layout has no allComment view.
            findViewById<TextView>(R.id.allComment)?.text = getStringTemplate(R.string.comment_list_all_comment_number_template,newsDetailBean.commentNum)
            findViewById<TextView>(R.id.sortAction).onClick {
                showPopupView(
                    it,
                    R.layout.comment_list_sort_type_popup_layout,
                    null,
                    false
                ) { id ->
                    when (id) {
                        // Hot sort sends code 1 and latest sends code 2. Both restart from page
                        // one, and the label of the sort button is updated to match.
                        R.id.sortOfHotAction -> {
                            findViewById<TextView>(R.id.sortAction).text =
                                getString(R.string.comment_list_sort_of_hot)
                            viewModel?.requestCommentList(newsDetailBean.id.toString(),1, refresh = true)
                        }
                        R.id.sortOfLastAction -> {
                            findViewById<TextView>(R.id.sortAction).text =
                                getString(R.string.comment_list_sort_of_last)
                            viewModel?.requestCommentList(newsDetailBean.id.toString(),2, refresh = true)
                        }
                    }
                }
            }

        }
    }

    /**
     * Opens the action sheet for one comment. data is passed on only so the view model can find
     * the commenter's name for the reply hint.
     */
    fun showOptionMenuBottomSheetView(
        commentId: String,
        relevanceId: String,
        data: List<CommentBean>? = null
    ) {
        val view = View.inflate(this, R.layout.operate_menu_bottom_sheet_layout, null)
        // Closes the keyboard first so it does not cover the sheet. Each action then dismisses the
        // sheet before acting.
        showBottomSheet(view) { bottomSheet, view ->
            if (KeyboardUtils.isSoftInputVisible(this)) {
                KeyboardUtils.hideSoftInput(this)
            }
            view.findViewById<View>(R.id.replyAction).onClick {
                bottomSheet.dismiss()
                val userName = viewModel?.getCommentName(commentId.toLong(),data) ?: ""
                showCommentBottomInput(commentId, relevanceId, userName)
            }
            view.findViewById<View>(R.id.viewDetailAction).onClick {
                bottomSheet.dismiss()
                startActivity(
                    Intent(
                        this@CommentListActivity,
                        CommentDetailActivity::class.java
                    ).putExtras(
                        "commentId" to commentId
                    )
                )
            }
            view.findViewById<View>(R.id.reportAction).onClick {
                bottomSheet.dismiss()
                showReportBottomSheet(commentId)
            }
        }
    }

    /**
     * Sends the text of the checked report reason, with the comment id and the news id, when the
     * user confirms.
     */
    fun showReportBottomSheet(commentId: String) {
        val view = View.inflate(this, R.layout.report_cause_submit_bottom_sheet_layout, null)
        showBottomSheet(view) { bottomSheet, view ->

            view.findViewById<View>(R.id.confirmBtn).onClick {
                bottomSheet.dismiss()
                val checkCause =
                    view.findViewById<RadioButton>(view.findViewById<RadioGroup>(R.id.reportCauseGroup).checkedRadioButtonId)
                viewModel?.requestReportComment(
                    checkCause.text.toString(),
                    commentId,
                    newsDetailBean.id.toString()
                )
            }

        }
    }

    /**
     * Switches the input to reply mode: drops the box to scrollView's bottom, shows "reply to"
     * with the name, opens the keyboard and replaces the send button's handler. That handler stays
     * until resetCommentInput replaces it.
     */
    fun showCommentBottomInput(commentId: String, relevanceId: String, commenterName: String) {
        val hint = getStringTemplate(R.string.news_reply_comment_template,commenterName)
        animatorConstrain(false)
        findViewById<EditText>(R.id.replyInput).hint = hint
        KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.replyInput))
        findViewById<ImageView>(R.id.replySendAction).onClick {
            if (findViewById<EditText>(R.id.replyInput).text.toString().isEmpty()) {
                showToast(getString(R.string.toast_please_input_content))
                return@onClick
            }
            // The text is read before resetCommentInput runs, because resetting clears the field
            // once the reply hint is in place.
            viewModel?.requestCommentReply(
                commentId,
                findViewById<EditText>(R.id.replyInput).text.toString(),
                relevanceId
            )
            resetCommentInput()
            KeyboardUtils.hideSoftInput(it)
            QMUIViewHelper.fadeOut(findViewById<View>(R.id.shadowView), 200, null, true)
        }
    }

    /**
     * Does nothing while the default hint is already shown. Otherwise it clears the field,
     * restores the default hint and binds the send button back to posting a top-level comment, so
     * leaving reply mode also discards any unsent text.
     */
    private fun resetCommentInput() {
        val hint = getString(R.string.comment_list_say_something_hint)
        if (findViewById<EditText>(R.id.replyInput).hint != hint) {
            findViewById<EditText>(R.id.replyInput).setText("")
            findViewById<EditText>(R.id.replyInput).hint =
                getString(R.string.comment_list_say_something_hint)

            findViewById<ImageView>(R.id.replySendAction).onClick {
                // Empty input gets a toast instead of a request; after a send the keyboard and
                // overlay are hidden and the field is cleared.
                if (findViewById<EditText>(R.id.replyInput).text.toString().isNotEmpty()) {
                    viewModel?.requestCommentNews(findViewById<EditText>(R.id.replyInput).text.toString(), newsDetailBean.id.toString())
                    KeyboardUtils.hideSoftInput(this@CommentListActivity)
                    QMUIViewHelper.fadeOut(findViewById<View>(R.id.shadowView),200,null,true)
                    findViewById<EditText>(R.id.replyInput).setText("")
                } else {
                    showToast(getString(R.string.toast_please_input_content))
                }
            }
        }
    }

    /**
     * Rebuilds replyLayout's constraints from a copy of the current layout. It keeps an 11dp inset
     * on both sides of scrollView. When isPutUp is true, the box's top is attached 16dp below
     * scrollView's bottom; otherwise its bottom sits 16dp above scrollView's bottom.
     */
    private fun animatorConstrain(isPutUp: Boolean) {
        if (scaleState == isPutUp) {
            return
        }
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.commentListLayout))
        constraintSet.clear(R.id.replyLayout)
        // A width of 0 stretches the box between its start and end constraints.
        constraintSet.constrainWidth(R.id.replyLayout, 0)
        constraintSet.constrainHeight(R.id.replyLayout, ConstraintSet.WRAP_CONTENT)
        constraintSet.connect(
            R.id.replyLayout,
            ConstraintSet.START, R.id.scrollView,
            ConstraintSet.START, getDimen(R.dimen.dp_11).toInt()
        )
        constraintSet.connect(
            R.id.replyLayout,
            ConstraintSet.END, R.id.scrollView,
            ConstraintSet.END, getDimen(R.dimen.dp_11).toInt()
        )
        if (isPutUp) {
            constraintSet.connect(
                R.id.replyLayout,
                ConstraintSet.TOP, R.id.scrollView,
                ConstraintSet.BOTTOM, getDimen(R.dimen.dp_16).toInt()
            )
        } else {
            constraintSet.connect(
                R.id.replyLayout,
                ConstraintSet.BOTTOM, R.id.scrollView,
                ConstraintSet.BOTTOM, getDimen(R.dimen.dp_16).toInt()
            )
        }
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.commentListLayout))
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.commentListLayout))
        // The early return above guarantees isPutUp differs from scaleState here, so flipping it
        // stores isPutUp.
        scaleState = !scaleState
    }

}
