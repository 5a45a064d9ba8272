/*
 * Shows one news item and its comments in a ListView whose two header views hold the article and
 * an all-comments bar, under a top bar that fades from transparent to white as the list scrolls.
 * The news id comes from an intent extra or a link's query, and each onResume asks the view model
 * for the detail and the comment list. LiveData observers in initObservable then fill the header
 * and the adapter. Results for comments, replies, likes, deletes and collects either patch adapter
 * rows and counters in place or call refresh again. The input sheet slides in and out by swapping
 * its constraints, while the share, option and report menus open as bottom sheets with their own
 * binders.
 */
package com.lorvitix.us.ui.news.detail

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.news.CommentBean
import com.lorvitix.us.model.news.NewDetailBean
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.ui.dialog.showBottomSheet
import com.lorvitix.us.ui.news.comment.CommentListActivity
import com.lorvitix.us.utils.extension.addHeaderLabel
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.getDrawableForId
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.setHeight
import com.lorvitix.us.utils.extension.setTextSemibold
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.extension.statusBarHeight
import com.lorvitix.us.utils.log.XLog
import kotlinx.android.synthetic.main.activity_news_detail_excellent_comment.*
import kotlinx.android.synthetic.main.comment_detail_header_bar_layout.view.*
import kotlinx.android.synthetic.main.comment_detail_header_content_layout.view.*

class NewsDetailExcellentCommentActivity :
    BaseActivity<NewsDetailExcellentCommentViewModel>(R.layout.activity_news_detail_excellent_comment,
        NewsDetailExcellentCommentViewModel::class.java) {

    // Resolved once, on first access. The "id" extra wins; if it is missing or empty, the "id"
    // query parameter of the intent's data URI is used. With neither, the id stays an empty string
    // and is still sent to every request.
    val informationId by lazy {
        var id = intent.get<String>("id") ?: ""
        if (id.isEmpty()){
            intent.data?.let {
                //从点击date链接唤起app
                id = it.getQueryParameter("id") ?: ""
            }
        }
        id
    }

    // Set by the news-detail observer and left null until the first detail arrives;
    // openCommentList relies on that null to tell whether it may open the list.
    var newsDetailData:NewDetailBean? = null

    // Two header views of the ListView, inflated in initView and read with !! afterwards, so
    // initView must run before the scroll listener or the observers touch them.
    private var mHeaderView: View? = null
    private var mTopBarView: View? = null
    // Built lazily; the first read, in initView, creates it.
    private val commentAdapter by lazy {
        CommentAdapterInitializer(this)()
    }
    // Always passes false to the base, whatever the argument, so the base title bar stays hidden
    // and newsDetailTopBar is used instead.
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(false)
        newsDetailTopBar.run {
            // The bar is 45dp plus the status bar height, so its content sits below the status bar
            // while its background covers it.
            setHeight = getDimen(R.dimen.dp_45).toInt()+ statusBarHeight
            // Alpha 0 on white makes the bar fully transparent at first; the scroll listener
            // raises the alpha.
            setBackgroundColor(QMUIColorHelper.setColorAlpha(0xFFFFFF, 0f))
            findViewById<View>(R.id.dividerLine).visibility = View.GONE
            findViewById<TextView>(R.id.centerTitle).alpha=0f

            findViewById<ImageView>(R.id.goBackImg).onClick {//点击关闭
                onBackPressed()
            }

            findViewById<ImageView>(R.id.goBackImg).setImageDrawable(getDrawableForId(R.mipmap.white_left_arrow))
            findViewById<TextView>(R.id.centerTitle).setTextSemibold()
            findViewById<TextView>(R.id.centerTitle).setTextColor(getColorForId(R.color.color_FF8EA2))
        }
    }

    override fun initView() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.comment_detail_header_content_layout, lv, false)
        mTopBarView = LayoutInflater.from(this).inflate(R.layout.comment_detail_header_bar_layout, lv, false)
        lv.addHeaderView(mHeaderView)
        lv.addHeaderView(mTopBarView)
        // Reading the lazy property here builds the adapter during initView, after both headers
        // are added, rather than on first use.
        commentAdapter

        // ListView positions count the headers: 0 is the content header and 1 is the comment bar.
        // Comments therefore start at position 2, so position 2 maps to dataList[0].
        lv.setOnItemClickListener { parent, view, position, id ->//回复评论
            XLog.i("$position")
            if(position>1){
                if(commentAdapter.dataList?.size!!>0){
                    // The tapped row's id is passed as both the comment id and the relevance id,
                    // together with the whole list.
                    showOptionBottomSheetView(commentAdapter.dataList!![position - 2].id.toString(),commentAdapter.dataList!![position - 2].id.toString(),commentAdapter.dataList!!)
                }
            }
        }

        lv.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // The header's top turns negative as it scrolls up, so its absolute value is the
                // distance scrolled.
                val headerTop = Math.abs(mHeaderView!!.top)
                // Both branches map scroll distance to an alpha against the cover picture's
                // height. This one divides the raw distance; for example, 90px scrolled over a
                // 600px picture gives 0.15.
                if(headerTop < newsDetailTopBar.height){
                    var alpha = headerTop.toFloat() / mHeaderView!!.seriesPicture.height
                    // Above 1 the cover is scrolled past. The bar becomes opaque white, so the
                    // status bar switches to light mode and the arrow to its dark variant; below 1
                    // the white arrow and dark mode stay.
                    if(alpha > 1){
                        QMUIStatusBarHelper.setStatusBarLightMode(this@NewsDetailExcellentCommentActivity)
                        alpha = 1f
                        newsDetailTopBar.findViewById<ImageView>(R.id.goBackImg).setImageDrawable(getDrawableForId(R.mipmap.left_arrow))
                    }else{
                        QMUIStatusBarHelper.setStatusBarDarkMode(this@NewsDetailExcellentCommentActivity)
                        newsDetailTopBar.findViewById<ImageView>(R.id.goBackImg).setImageDrawable(getDrawableForId(R.mipmap.white_left_arrow))
                    }

                    newsDetailTopBar.setBackgroundColor(QMUIColorHelper.setColorAlpha(0xFFFFFF, alpha))



                    newsDetailTopBar.findViewById<TextView>(R.id.centerTitle).alpha = alpha
                    // Once the in-list comment bar reaches the bottom edge of the top bar, the
                    // fixed copy outside the list is shown so the bar stays pinned there.
                    if (mTopBarView!!.top <= newsDetailTopBar.height) {
                        colOutsideFixed!!.visibility = View.VISIBLE
                    } else {
                        colOutsideFixed!!.visibility = View.GONE
                    }
                }else{
                    // Past the top bar's height, that height is added to the distance. For
                    // example, 500px scrolled plus a 150px bar over a 600px picture gives 1.08,
                    // which is clamped to 1 below.
                    var alpha = (headerTop+newsDetailTopBar.height).toFloat() / mHeaderView!!.seriesPicture.height
                    if(alpha > 1){
                        QMUIStatusBarHelper.setStatusBarLightMode(this@NewsDetailExcellentCommentActivity)
                        alpha = 1f
                        newsDetailTopBar.findViewById<ImageView>(R.id.goBackImg).setImageDrawable(getDrawableForId(R.mipmap.left_arrow))
                    }else{
                        QMUIStatusBarHelper.setStatusBarDarkMode(this@NewsDetailExcellentCommentActivity)
                        newsDetailTopBar.findViewById<ImageView>(R.id.goBackImg).setImageDrawable(getDrawableForId(R.mipmap.white_left_arrow))
                    }

                    newsDetailTopBar.setBackgroundColor(QMUIColorHelper.setColorAlpha(0xFFFFFF, alpha))

                    newsDetailTopBar.findViewById<TextView>(R.id.centerTitle).alpha = alpha

                    if (mTopBarView!!.top<=newsDetailTopBar.height){
                        colOutsideFixed!!.visibility = View.VISIBLE
                    }else{
                        colOutsideFixed!!.visibility = View.GONE
                    }

                }
            }
        })

        commentAction.onClick {//评论
            showCommentBottomSheetView(false)
        }

        // The button's selected state mirrors whether the news is collected, so a tap sends the
        // opposite request; the observers below flip the state once the result arrives.
        collectAction.onClick {//CollectNews
            if (collectAction.isSelected){
                viewModel?.requestCancelCollectNews(informationId)
            }else{
                viewModel?.requestCollectNews(informationId)
            }
        }

        shareAction.onClick {//分享
            showShareBottomSheetView()
        }

        // Both the in-list comment bar and its pinned copy open the same comment list.
        mTopBarView!!.goToAllCommentImg.onClick {//跳到最新评论---页面头部
            openCommentList()
        }
        outsideGoToAllCommentImg.onClick {//跳到最新评论------悬浮头部
            openCommentList()
        }
    }

    private fun openCommentList(){
        if (newsDetailData!=null){
            // Hands the loaded detail to CommentListActivity under "newsDetailBean"; before the
            // detail loads, only a toast is shown.
            startActivity(Intent(this, CommentListActivity::class.java).putExtras("newsDetailBean" to newsDetailData!!))
        }else{
            getString(R.string.toast_news_is_null).showToast()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume keeps the detail and comments current after returning from
        // another screen, such as the comment list.
        refresh()
    }

    private fun refresh() {
        viewModel?.requestNewsDetail(informationId)
        viewModel?.requestCommentList(informationId)
    }

    override fun initObservable() {
        viewModel?.run {
            //获取新闻资讯详细
            getMutableLiveData<NewDetailBean>(requestNewsDetailKey).observe(this@NewsDetailExcellentCommentActivity) {
                newsDetailData = it
                // Fills every field of the header, top-bar title and bottom counters from one
                // detail object; the all-comments text is set in both the list header and its
                // pinned copy.
                mHeaderView!!.seriesPicture.loadImage(path = it.coverUrl, placeholder = R.mipmap.news_list_placeholder)
                newsDetailTopBar.findViewById<TextView>(R.id.centerTitle).text = it.title
                mHeaderView!!.newsTitle.text = it.title
                mHeaderView!!.newsTime.text = TimeUtils.millis2String(it.issueTime,"MM-dd-yyyy")
                mHeaderView!!.newsSubTitle.text = it.introduction
                //添加标签样式
                mHeaderView!!.newsContent.loadDataWithBaseURL(null, it.content.addHeaderLabel(), "text/html",  "utf-8",null)
                mHeaderView!!.shareNumber.text = "${it.shareNum}"
                collectAction.text = "${it.like}"
                collectAction.isSelected = it.ifLike
                mTopBarView!!.allComment.text = getStringTemplate(R.string.news_all_comment, it.commentNum)
                outsideAllComment.text = getStringTemplate(R.string.news_all_comment, it.commentNum)
                commentAction.text = "${it.commentNum}"
            }
            //获取评论列表
            getMutableLiveData<PageBean<CommentBean>>(requestNewsCommentKey).observe(this@NewsDetailExcellentCommentActivity) {
                commentAdapter.run {
                    // Each result replaces the adapter's whole list, so paging does not append
                    // here.
                    dataList = it.array
                    notifyDataSetChanged()
                }
            }
            //获取点赞相关的内容
            getMutableLiveData<String>(requestLikeCommentKey).observe(this@NewsDetailExcellentCommentActivity) {
                commentAdapter.run {
                    dataList!!.forEachIndexed{index,commentBean ->
                        if (commentBean.id == it.toLong()){
                            dataList!![index].ifLike = true
                            dataList!![index].like+=1
                        }
                    }
                    notifyDataSetChanged()
                }
            }
            //获取取消点赞相关的内容
            getMutableLiveData<String>(requestCancelLikeCommentKey).observe(this@NewsDetailExcellentCommentActivity) {
                commentAdapter.run {
                    dataList!!.forEachIndexed{ index,commentBean ->
                        if (commentBean.id == it.toLong()){
                            dataList!![index].ifLike = false
                            dataList!![index].like-=1
                        }
                    }
                    notifyDataSetChanged()
                }
            }

            //获取回复评论后的信息
            getMutableLiveData<String>(requestReplyCommentKey).observe(this@NewsDetailExcellentCommentActivity) {
                commentAdapter.run {
                    dataList!!.forEachIndexed{ index,commentBean ->
                        if (commentBean.id == it.toLong()){
                            // For a reply, each matching row's reply count is raised by one and
                            // the current user's nickname is appended to its replier names.
                            dataList!![index].replyNum = (dataList!![index].replyNum!! +1)
                            dataList!![index].replyUserName!!.add(UserInfo.getUserInfo()!!.nickName)
                        }
                    }
                    notifyDataSetChanged()
                }
            }
            //获取删除相关的内容
            getMutableLiveData<String>(requestDeleteCommentKey).observe(this@NewsDetailExcellentCommentActivity) {
                commentAdapter.run {
                    // The hot and latest rows may hold the same comment, so every row of it goes.
                    dataList!!.removeAll { commentBean -> commentBean.id == it.toLong() }
                    notifyDataSetChanged()
                }

                // Rows are removed locally first so the list updates at once, then both requests
                // run again to resync the counts.
                refresh()
            }

            //获取评论新闻资讯相关的内容
            getMutableLiveData<String>(requestCommentNewsKey).observe(this@NewsDetailExcellentCommentActivity) {
                (if (it.isEmpty()) getString(R.string.toast_make_comment_success) else it).showToast()
                refresh()
            }
            //获取收藏新闻资讯
            getMutableLiveData<String>(requestCollectNewsKey).observe(this@NewsDetailExcellentCommentActivity) {
                (if (it.isEmpty()) getString(R.string.toast_collect_news_success) else it).showToast()
                // The count is read back from the button's own text and adjusted by one, so "12"
                // becomes "13"; uncollecting below does the opposite.
                collectAction.text = "${(collectAction.text.toString().toInt()+1)}"
                collectAction.isSelected = true
            }
            //获取取消收藏新闻资讯
            getMutableLiveData<String>(requestCancelCollectNewsKey).observe(this@NewsDetailExcellentCommentActivity) {
                (if (it.isEmpty()) getString(R.string.toast_cancel_collect_news_success) else it).showToast()
                collectAction.text = "${(collectAction.text.toString().toInt()-1)}"
                collectAction.isSelected = false
            }
        }
    }

    // Serves both a new comment (isReply false) and a reply. Because the click listeners are set
    // again on every call, the send button always uses the latest comment id, relevance id and
    // mode.
    fun showCommentBottomSheetView(isReply:Boolean,commentId:String = "",relevanceId:String = "",commenterName:String = ""){
        shadow.onClick {
            animatorConstrain(false)
        }
        val replyCommentTemplateText = getStringTemplate(R.string.news_reply_comment_template, commenterName)
        // A reply shows the commenter's name in the hint; a new comment shows the generic prompt.
        replyInput.hint = if (isReply) replyCommentTemplateText else getString(R.string.comment_list_say_something_hint)
        animatorConstrain(true)
        replySendAction.onClick {
            // Whitespace-only input only shows a toast and leaves the sheet open. Otherwise the
            // request is sent and the sheet closes, and closing also clears the input.
            if (replyInput.text.toString().trim().isEmpty()){getString(R.string.toast_please_input_content).showToast()}else{
                if (isReply){
                    haveLoadingViewModel?.requestCommentReply(commentId,replyInput.text.toString(),relevanceId)
                }else{
                    haveLoadingViewModel?.requestCommentNews(replyInput.text.toString(),informationId)
                }
                animatorConstrain(false)
            }

        }
    }

    // Shows or hides the shadow over 300ms, shows or hides the keyboard, then repositions
    // commentBottomSheetLayout.
    private fun animatorConstrain(isShow:Boolean){
        val duration = 300
        if (isShow){
            QMUIViewHelper.fadeIn(shadow, duration, null,true)
            KeyboardUtils.showSoftInput(replyInput)
        }else{
            // The text is cleared on every close, so a reply that was not sent is discarded.
            replyInput.setText("")
            QMUIViewHelper.fadeOut(shadow, duration, null,true)
            KeyboardUtils.hideSoftInput(this)
        }

        newDetailLayout.run {
            translationZ = 100f
            ConstraintSet().run {
                clone(newDetailLayout)
                // The sheet's old constraints are cleared first so its previous vertical anchor
                // cannot clash with the new one.
                clear(R.id.commentBottomSheetLayout)
                // A width of 0 with start and end tied to the parent stretches the sheet across
                // the full width.
                constrainWidth(R.id.commentBottomSheetLayout,0)
                constrainHeight(R.id.commentBottomSheetLayout,ConstraintSet.WRAP_CONTENT)

                connect(R.id.commentBottomSheetLayout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(R.id.commentBottomSheetLayout, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                // When shown, the sheet's bottom sits on the parent's bottom, making it visible.
                // When hidden, its top sits there instead, pushing it just below the screen.
                connect(R.id.commentBottomSheetLayout,
                    if (isShow) ConstraintSet.BOTTOM else ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                applyTo(newDetailLayout)
                TransitionManager.beginDelayedTransition(newDetailLayout)
            }
        }
    }

    // Each share, option and report sheet inflates its layout freshly and passes a binder built
    // with this activity to showBottomSheet.
    private fun showShareBottomSheetView(){
        val contentView = View.inflate(this, R.layout.news_share_bottom_sheet_layout, null)
        showBottomSheet(contentView, block = ShareBottomSheetBinder(this))
    }

    private fun showOptionBottomSheetView(commentId:String,relevanceId:String,data:List<CommentBean>? = null){
        val contentView = View.inflate(this, R.layout.operate_menu_bottom_sheet_layout, null)
        showBottomSheet(contentView, block = OptionSheetBinder(this, commentId, relevanceId, data))
    }

    // Public, unlike the other sheet openers, so it can be called from outside this class with a
    // comment id.
    fun showReportBottomSheet(commentId:String){
        val contentView = View.inflate(this, R.layout.report_cause_submit_bottom_sheet_layout, null)
        showBottomSheet(contentView, block = ReportSheetBinder(this, commentId))
    }


}
