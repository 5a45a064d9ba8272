/*
 * Shows one comment with its paged replies, and lets the user like, reply to, delete or report
 * them. Lifecycle hooks request data from the view model, and observers in initObservable write
 * the results back into the adapter and the two header views. The adapter holds the comment-info
 * header at index 0, above the reply-count header. A single bottom input bar sends every reply.
 * Whichever of showCommentBottomInput or resetCommentInput ran last decides the reply target,
 * because each one rebinds the send button. A scroll listener slides that bar out of view or back
 * into view through animatorConstrain.
 */
package com.lorvitix.us.ui.news.comment.detail

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.news.CommentBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.model.news.ReplyBean
import com.lorvitix.us.ui.dialog.showBottomSheet
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.getStatusBarHeight
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.setHeight
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.log.XLog
import kotlinx.android.synthetic.main.activity_comment_detail.*
import kotlin.math.abs

class CommentDetailActivity :
    BaseActivity<CommentDetailViewModel>(R.layout.activity_comment_detail, CommentDetailViewModel::class.java) {
    /**
     * Built on first access. The reply-count header is added here, so it comes before the
     * comment-info header, which initObservable later inserts at index 0 above it.
     */
    val adapter: CommentDetailViewAdapter by lazy {
        CommentDetailViewAdapter().apply {
            addHeaderView(replyHeaderView)
            addChildClickViewIds(R.id.deleteReplyAction, R.id.goodCommentAction, R.id.replyAction)
            // 1 表示点赞请求进行中
            var likeCommentLock = 0
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.deleteReplyAction -> {
                        showDefaultDialog(getString(R.string.dialog_delete_comment_tip)) {
                            viewModel?.requestDeleteOwnComment(data[position].id.toString())
                        }
                    }
                    R.id.replyAction -> {
                        // The reply targets this row's id under the page's comment, and the input
                        // hint names the row's author.
                        showCommentBottomInput(
                            commentId!!,
                            data[position].id.toString(),
                            data[position].nickName
                        )
                    }
                    R.id.goodCommentAction -> {
                        if (likeCommentLock == 1) {
                            return@setOnItemChildClickListener
                        }
                        likeCommentLock = 1
                        // The button's selected state, set by the like observers, decides whether
                        // this tap likes or unlikes.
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
            }
            // Tapping a row itself opens the option sheet. Whether the row is the user's own
            // decides between delete and report.
            setOnItemClickListener { _, _, position ->
                showOptionBottomSheetView(
                    data[position].ifOwn,
                    commentId!!,
                    data[position]
                )
            }
        }
    }
    /**
     * Holds whether the input bar is currently pushed below the screen. animatorConstrain reads it
     * to skip calls that would not change the layout.
     */
    private var scaleState = false
    override fun initTitleBarLayout(isVisible: Boolean) {
        // Passes false whatever the caller asked, so the base title bar stays hidden and this
        // layout's own top bar is used instead.
        super.initTitleBarLayout(false)
        findViewById<View>(R.id.commentDetailTopBar).apply {
            // The top bar spans the status bar plus 45dp, so its content sits below the status
            // bar.
            setHeight = getStatusBarHeight() + getDimen(R.dimen.dp_45).toInt()
            findViewById<TextView>(R.id.centerTitle).apply {
                text = getString(R.string.comment_detail)
            }
            findViewById<ImageView>(R.id.goBackImg).apply {
                onClick {
                    finish()
                }
            }
        }
    }

    /**
     * Read once from the launching intent. Every `!!` on it below expects the caller to have
     * supplied it.
     */
    val commentId: String? by lazy {
        intent.get("commentId")
    }
    var commentInfo: CommentBean? = null
    /**
     * A single inflated view that getCommentInfoHeaderView refills on each detail result, rather
     * than a new view each time.
     */
    val commentInfoView: View by lazy {
        View.inflate(this, R.layout.comment_detail_header_layout, null)
    }

    val replyHeaderView: View by lazy {
        View.inflate(this, R.layout.comment_list_header_layout, null).apply {
            setTag("getAllReplyHeaderView")
            findViewById<View>(R.id.sortAction).visibility = View.GONE
            // This header is usually built when the adapter is first used, before any detail has
            // loaded, so it falls back to 0. The reply-list observer then overwrites the count
            // with the page total.
            findViewById<TextView>(R.id.allComment).text = getStringTemplate(
                R.string.comment_list_all_reply_number_template,
                commentInfo?.replyNum ?: 0
            )
        }
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<PageBean<ReplyBean>>(requestReplyListKey)
                .observe(this@CommentDetailActivity, Observer<PageBean<ReplyBean>> { bean ->
                    replyHeaderView.findViewById<TextView>(R.id.allComment).text = getStringTemplate(
                        R.string.comment_list_all_reply_number_template,
                        bean.total
                    )
                    // Page 1 replaces the list and ends a refresh. Later pages append and end a
                    // load-more.
                    if (bean.page == 1) {
                        adapter.setNewData(bean.array)
                        commentDetailRefreshLayout.apply {
                            // Clears any earlier no-more-data state, so paging can continue after
                            // a refresh.
                            resetNoMoreData()
                            finishRefresh()
                        }
                    } else {
                        adapter.addData(bean.array)
                        // The last argument is true on the final page. For example, page 3 of 3
                        // gives true, while page 2 of 3 gives false.
                        commentDetailRefreshLayout.finishLoadMore(0, true, bean.page >= bean.totalPageNo)
                    }
                })
            getMutableLiveData<String>(requestLikeCommentDetailKey)
                .observe(this@CommentDetailActivity, Observer<String> {
                    // The emitted id tells the two targets apart. An id other than the page
                    // comment's id is looked up among the replies, and only the first match is
                    // updated.
                    if (it != commentId!!) {
                        (0 until adapter.data.size).forEach { position ->
                            if (adapter.data[position].id.toString() == it) {
                                adapter.data[position].ifLike = true
                                adapter.data[position].like++
                                adapter.notifyDataSetChanged()
                                return@Observer
                            }
                        }
                        return@Observer
                    }
                    // The count is shown relative to commentInfo, which this observer does not
                    // change. For example, like 4 and not yet liked displays 5, and like 4 already
                    // liked displays 4.
                    commentInfoView.findViewById<TextView>(R.id.goodCommentNumber).text =
                        if (!commentInfo!!.ifLike) {
                            (commentInfo!!.like + 1).toString()
                        } else {
                            commentInfo!!.like.toString()
                        }
                    commentInfoView.findViewById<ImageView>(R.id.goodCommentAction)
                        .isSelected = true
                })
            getMutableLiveData<String>(requestCancelLikeCommentDetailKey)
                .observe(this@CommentDetailActivity, Observer<String> {
                    if (it != commentId!!) {
                        (0 until adapter.data.size).forEach { position ->
                            if (adapter.data[position].id.toString() == it) {
                                adapter.data[position].ifLike = false
                                adapter.data[position].like--
                                adapter.notifyDataSetChanged()
                                return@Observer
                            }
                        }
                        return@Observer
                    }
                    // This mirrors the like case. For example, like 5 and liked displays 4, and
                    // like 5 not liked displays 5.
                    commentInfoView.findViewById<TextView>(R.id.goodCommentNumber).text =
                        if (commentInfo!!.ifLike) {
                            (commentInfo!!.like - 1).toString()
                        } else {
                            commentInfo!!.like.toString()
                        }
                    commentInfoView.findViewById<ImageView>(R.id.goodCommentAction)
                        .isSelected = false
                })
            // Removes only the first reply whose numeric id equals the emitted id string. For
            // example, "42" matches id 42.
            getMutableLiveData<String>(requestDeleteReplyKey)
                .observe(this@CommentDetailActivity, Observer<String> {
                    (0 until adapter.data.size).forEach { position ->
                        if (adapter.data[position].id == it.toLong()) {
                            adapter.remove(position)
                            return@Observer
                        }
                    }
                })
            getMutableLiveData<String>(requestCommentReplyKey)
                .observe(this@CommentDetailActivity, Observer<String> {
                    // An empty server message falls back to the local success text. The list then
                    // reloads with the same call that pull-to-refresh uses, so the new reply
                    // appears.
                    showToast(it.ifEmpty { getString(R.string.toast_reply_success) })
                    viewModel?.requestReplyPager(commentId!!, true)
                })
            getMutableLiveData<CommentBean>(requestCommentDetailKey)
                .observe(this@CommentDetailActivity, Observer<CommentBean> {
                    // The old comment header is removed first and the refilled one is inserted at
                    // index 0, which keeps it above the reply-count header.
                    commentInfo = it
                    adapter.removeHeaderView(commentInfoView)
                    adapter.addHeaderView(getCommentInfoHeaderView(), 0)
                })
            getMutableLiveData<String>(requestCommentDetailDeletedKey)
                .observe(this@CommentDetailActivity, Observer<String> {
                    // Builds a comment with createdAt 0. getCommentInfoHeaderView treats that as a
                    // deleted comment, so it blanks the time and hides the like controls.
                    commentInfo = CommentBean(it, 0L, "", 0L, false, false, 0, "※※※※※", 0, null, 0L)
                    adapter.removeHeaderView(commentInfoView)
                    adapter.addHeaderView(getCommentInfoHeaderView(), 0)
                })
        }
    }

    override fun initView() {
        // A non-zero keyboard height means the keyboard opened, so the dimming shadow fades in
        // behind the input.
        KeyboardUtils.registerSoftInputChangedListener(this) {
            if (it != 0) {
                QMUIViewHelper.fadeIn(shadowView, 200, null, true)
            }
        }
        // Tapping the shadow dismisses both the shadow and the keyboard.
        shadowView.onClick {
            QMUIViewHelper.fadeOut(shadowView, 200, null, true)
            KeyboardUtils.hideSoftInput(this@CommentDetailActivity)
        }
        // Sets up the send button so it replies to the page comment itself.
        resetCommentInput()
        commentDetailRefreshLayout.setOnRefreshListener {
            viewModel?.requestReplyPager(commentId!!, true)
        }.setOnLoadMoreListener {
            viewModel?.requestReplyPager(commentId!!)
        }
        // Starts the first refresh, which loads reply page 1 through the refresh listener above.
        commentDetailRefreshLayout.autoRefresh()
        replyRecyclerView.adapter = adapter
        replyRecyclerView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Ignores movements of 5px or less. A positive dy (list moving toward later items)
                // hides the input bar, and a negative dy brings it back.
                if (abs(dy)>5){
                    if (KeyboardUtils.isSoftInputVisible(this@CommentDetailActivity)){
                        KeyboardUtils.hideSoftInput(this@CommentDetailActivity)
                    }
                    XLog.d("滚动", "dy$dy")
                    animatorConstrain(dy>0)
                    // Any scroll also drops a pending reply-to-reply target and returns the input
                    // to commenting on the main comment.
                    resetCommentInput()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the comment header is refreshed after
        // returning from other screens.
        viewModel?.requestCommentDetail(commentId!!)
    }

    fun showCommentBottomInput(commentId: String, relevanceId: String, commenterName: String) {
        val replyTip = getStringTemplate(R.string.news_reply_comment_template, commenterName)
        // Brings the input bar back on screen before the keyboard opens, in case scrolling had
        // pushed it away.
        animatorConstrain(false)
        replyInput.hint = replyTip
        KeyboardUtils.showSoftInput(replyInput)
        // Rebinding the send button here replaces the main-comment handler. Until the next
        // resetCommentInput, sends go to this reply.
        findViewById<ImageView>(R.id.replySendAction).apply {
            onClick {
                if (replyInput.text.toString().isNotEmpty()) {
                    // commentId is the parent comment and relevanceId is the reply being answered.
                    viewModel?.requestCommentReply(commentId, replyInput.text.toString(), relevanceId)
                    // Afterwards the hint and send handler revert, so the next message targets the
                    // main comment again.
                    resetCommentInput()
                    KeyboardUtils.hideSoftInput(it)
                    QMUIViewHelper.fadeOut(shadowView, 200, null, true)
                } else {
                    showToast(getString(R.string.toast_please_input_content))
                }
            }
        }
    }

    private fun resetCommentInput() {
        val originTip = getString(R.string.comment_list_say_something_hint)
        // Only acts after a reply-to-reply hint has been set. When the default hint is already
        // shown, the text and the existing handler are kept.
        if (replyInput.hint != originTip) {
            replyInput.setText("")
            replyInput.hint = getString(R.string.comment_list_say_something_hint)
            findViewById<ImageView>(R.id.replySendAction).apply {
                onClick {
                    if (replyInput.text.toString().isNotEmpty()) {
                        // Passing commentId as both the parent and the relevance id makes the
                        // reply go to the main comment itself.
                        viewModel?.requestCommentReply(commentId!!, replyInput.text.toString(), commentId!!)
                        KeyboardUtils.hideSoftInput(this)
                        QMUIViewHelper.fadeOut(shadowView, 200, null, true)
                        replyInput.setText("")
                    } else {
                        showToast(getString(R.string.toast_please_input_content))
                    }
                }
            }
        }
    }

    /**
     * Shows a sheet with reply and one more action. That action deletes when ifOwn is true and
     * opens the report sheet otherwise. The view-detail button is always hidden on this page.
     */
    fun showOptionBottomSheetView(ifOwn: Boolean, commentId: String, relevance: ReplyBean) {
        showBottomSheet(View.inflate(this, R.layout.operate_menu_bottom_sheet_layout, null)) { dialog, sheetView ->
            if (KeyboardUtils.isSoftInputVisible(this@CommentDetailActivity)) {
                KeyboardUtils.hideSoftInput(this)
            }
            sheetView.findViewById<View>(R.id.replyAction).onClick {
                dialog.dismiss()
                showCommentBottomInput(
                    commentId,
                    relevance.id.toString(),
                    relevance.nickName
                )
            }
            sheetView.findViewById<Button>(R.id.viewDetailAction).visibility = View.GONE
            sheetView.findViewById<Button>(R.id.reportAction).text = getString(
                if (ifOwn) {
                    R.string.delete
                } else {
                    R.string.report_label
                }
            )
            sheetView.findViewById<View>(R.id.reportAction).onClick {
                dialog.dismiss()
                if (ifOwn) {
                    viewModel?.requestDeleteOwnComment(relevance.id.toString())
                } else {
                    showReportBottomSheet(relevance.id.toString())
                }
            }
        }
    }

    /**
     * The label of the checked radio button is sent as the report reason, together with the reply
     * id.
     */
    fun showReportBottomSheet(commentId: String) {
        showBottomSheet(View.inflate(this, R.layout.report_cause_submit_bottom_sheet_layout, null)) { dialog, sheetView ->
            val reportCauseGroup = sheetView.findViewById<RadioGroup>(R.id.reportCauseGroup)
            sheetView.findViewById<View>(R.id.confirmBtn).onClick {
                dialog.dismiss()
                val radioButton = sheetView.findViewById<RadioButton>(reportCauseGroup.checkedRadioButtonId)
                viewModel?.requestReportComment(radioButton.text.toString(), commentId, "0")
            }
        }
    }
    /**
     * Reattaches the input bar to the root layout. When put up, its top sits 16dp below the root's
     * bottom, which moves it off screen. Otherwise its bottom sits 16dp above the root's bottom.
     * Both cases keep 11dp side margins and a width that matches the constraints.
     */
    private fun animatorConstrain(isPutUp:Boolean) {
        //状态未变时不执行
        if (scaleState==isPutUp) return
        val constraintSet= ConstraintSet()
        constraintSet.clone(commentReplyRootLayout)
        // Clears every old constraint, so the top and bottom anchors of the two states are never
        // both present.
        constraintSet.clear(R.id.replyLayout)
        constraintSet.constrainWidth(R.id.replyLayout,0)
        constraintSet.constrainHeight(R.id.replyLayout,ConstraintSet.WRAP_CONTENT)
        constraintSet.connect(R.id.replyLayout,ConstraintSet.START,R.id.commentReplyRootLayout,ConstraintSet.START,getDimen(R.dimen.dp_11).toInt())
        constraintSet.connect(R.id.replyLayout,ConstraintSet.END,R.id.commentReplyRootLayout,ConstraintSet.END,getDimen(R.dimen.dp_11).toInt())
        if (isPutUp) {
            constraintSet.connect(R.id.replyLayout,ConstraintSet.TOP, R.id.commentReplyRootLayout,ConstraintSet.BOTTOM, getDimen(R.dimen.dp_16).toInt())
        }else{
            constraintSet.connect(R.id.replyLayout,ConstraintSet.BOTTOM, R.id.commentReplyRootLayout,ConstraintSet.BOTTOM, getDimen(R.dimen.dp_16).toInt())
        }

        constraintSet.applyTo(commentReplyRootLayout)
        TransitionManager.beginDelayedTransition(commentReplyRootLayout)
        // Because of the early return, flipping the flag here always makes it equal to isPutUp.
        scaleState=!scaleState
    }
    /**
     * Fills the shared header view from commentInfo, which must already be set. Both detail
     * observers set it just before calling this method.
     */
    private fun getCommentInfoHeaderView(): View {
        commentInfoView.findViewById<ImageView>(R.id.goodCommentAction).isSelected =
            commentInfo!!.ifLike
        commentInfoView.findViewById<ImageView>(R.id.commentIcon)
            .loadImage(
                this,
                commentInfo!!.headImgUrl,
                placeholder = R.mipmap.default_avatar
            )
        commentInfoView.findViewById<TextView>(R.id.commentName)
            .text = commentInfo!!.nickName
        // Only a positive timestamp is formatted, as month-day-year. A zero createdAt leaves the
        // time blank.
        if (commentInfo!!.createdAt > 0) {
            commentInfoView.findViewById<TextView>(R.id.commentTime).text =
                TimeUtils.millis2String(
                    commentInfo!!.createdAt,
                    "MM-dd-yyyy"
                )
        } else {
            commentInfoView.findViewById<TextView>(R.id.commentTime).text = ""
        }
        commentInfoView.findViewById<TextView>(R.id.goodCommentNumber).text =
            commentInfo!!.like.toString()
        commentInfoView.findViewById<TextView>(R.id.commentContent).text =
            commentInfo!!.content
        // This lock is a new local on each call and belongs to the click handler bound below. It
        // blocks repeated taps on the main comment's like button until the view model's callback
        // releases it.
        var likeCommentLock = 0
        // A positive createdAt means a live comment, which shows its like controls. A zero value,
        // as the deletion observer sets, hides them but keeps their space in the layout.
        if (commentInfo!!.createdAt > 0) {
            commentInfoView.findViewById<ImageView>(R.id.goodCommentAction).visibility =
                View.VISIBLE
            commentInfoView.findViewById<TextView>(R.id.goodCommentNumber).visibility =
                View.VISIBLE
            commentInfoView.findViewById<View>(R.id.goodCommentAction).onClick {
                if (likeCommentLock == 1) {
                    return@onClick
                }
                likeCommentLock = 1
                // The selected state, set from commentInfo.ifLike and by the like observers,
                // chooses between the like and unlike requests.
                if (it.isSelected) {
                    viewModel?.requestCancelLikeThisComment(commentId!!) {
                        likeCommentLock = 0
                    }
                } else {
                    viewModel?.requestLikeThisComment(commentId!!) {
                        likeCommentLock = 0
                    }
                }
            }
        } else {
            commentInfoView.findViewById<ImageView>(R.id.goodCommentAction).visibility =
                View.INVISIBLE
            commentInfoView.findViewById<TextView>(R.id.goodCommentNumber).visibility =
                View.INVISIBLE
        }
        return commentInfoView
    }
}
