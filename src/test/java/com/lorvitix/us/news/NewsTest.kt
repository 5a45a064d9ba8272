package com.lorvitix.us.news

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorvitix.us.AppTestBase
import com.lorvitix.us.R
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.login.LoginRsp
import com.lorvitix.us.model.news.CommentBean
import com.lorvitix.us.model.news.ReplyBean
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.ui.mine.favorite.MyFavoriteActivity
import com.lorvitix.us.ui.news.comment.CommentListActivity
import com.lorvitix.us.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.us.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.us.ui.news.detail.NormalAdapter
import com.lorvitix.us.ui.news.list.NewsListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class NewsTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Logs in as the app's login screen does: the same request and parser, the user kept in UserInfo. */
    private fun login(email: String, password: String) = runBlocking {
        UserInfo.userInfo = RxHttp.postJson("api/login/loginWithEmail").add("email", email).add("password", password)
            .await(object : ResponseParser<LoginRsp>() {})
    }

    /** The server's answer to a GET, as a visitor: what any user would now see. */
    private fun api(path: String) = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + path).build())
        .execute().body!!.string()

    private fun open(cls: Class<*>, vararg extras: Pair<String, String>) {
        val intent = Intent(app, cls)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        driver.startActivity(intent)
        driver.waitMs(800)
    }

    @Before
    fun visitor() = UserInfo.clear()

    private fun toast(): String {
        val view = ShadowToast.getLatestToast()?.view ?: return ShadowToast.getTextOfLatestToast().orEmpty()
        fun find(v: View): String? = (v as? TextView)?.text?.toString()
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(view).orEmpty()
    }

    private fun shows(text: String) = driver.texts().any { it.contains(text) }

    /** The detail's ListView scrolled so that comment row [row] shows. */
    private fun scrollToComment(row: Int) {
        driver.current.findViewById<ListView>(R.id.lv).setSelection(row + 2)
        driver.waitMs(300)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> rows(id: Int) =
        (driver.current.findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<T, *>).data

    @Test
    fun newsTabListsNewsAndOpensDetail() {
        driver.launch()
        driver.waitMs(2500)
        driver.tap("jumpOverAction")
        driver.waitMs(2000)
        driver.tap("tabNews")
        driver.waitMs(800)
        driver.tap("Winter plush collection")
        driver.waitMs(800)
        assertTrue(driver.current is NewsDetailExcellentCommentActivity)
        assertTrue(shows("Six new friends for the cold days."))
        scrollToComment(0)
        assertTrue(shows("So cute!"))
        assertTrue(shows("Top comments"))
    }

    @Test
    fun newsListLoadsMoreAndRefreshes() {
        open(NewsListActivity::class.java)
        assertEquals(10, rows<Any>(R.id.newsListRecyclerView).size)
        driver.current.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        driver.waitMs(1200)
        assertEquals(12, rows<Any>(R.id.newsListRecyclerView).size)
        driver.current.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        driver.waitMs(1500)
        assertEquals(10, rows<Any>(R.id.newsListRecyclerView).size)
    }

    @Test
    fun commentOnNewsShowsInDetail() {
        login("alice@example.com", "Alice123")
        open(NewsDetailExcellentCommentActivity::class.java, "id" to "2")
        driver.tap("commentAction")
        driver.type("replyInput", "See you in Brooklyn")
        driver.tap("replySendAction")
        driver.waitMs(1000)
        scrollToComment(0)
        assertTrue(shows("See you in Brooklyn"))
    }

    @Test
    fun likeTappedTwiceCountsOnce() {
        login("alice@example.com", "Alice123")
        open(CommentDetailActivity::class.java, "commentId" to "106")
        driver.tap("goodCommentAction")
        driver.tap("goodCommentAction")
        driver.waitMs(800)
        assertEquals("1", driver.current.findViewById<TextView>(R.id.goodCommentNumber).text.toString())
    }

    @Test
    fun replyAndDeleteOwnReplyInCommentDetail() {
        login("alice@example.com", "Alice123")
        open(CommentDetailActivity::class.java, "commentId" to "104")
        driver.type("replyInput", "Thanks Carol")
        driver.tap("replySendAction")
        driver.waitMs(800)
        assertTrue(shows("All replies (2)"))
        assertEquals("Thanks Carol", rows<ReplyBean>(R.id.replyRecyclerView).last().content)
        driver.current.findViewById<RecyclerView>(R.id.replyRecyclerView).run { scrollToPosition(adapter!!.itemCount - 1) }
        driver.waitMs(300)
        driver.tap("deleteReplyAction")
        driver.tap("Confirm")
        driver.waitMs(800)
        assertEquals(listOf("Me too!"), rows<ReplyBean>(R.id.replyRecyclerView).map { it.content })
    }

    /** With four comments of no likes the hot and the latest preview rows hold the same ones; deleting drops both. */
    @Test
    fun deleteOwnCommentInDetailDropsItsRows() {
        login("alice@example.com", "Alice123")
        runBlocking {
            for (n in 1..4) RxHttp.postJson("api/comment/add").add("content", "Note $n").add("informationId", "4")
                .await(object : ResponseParser<String>() {})
        }
        open(NewsDetailExcellentCommentActivity::class.java, "id" to "4")
        val rows = { ((driver.current.findViewById<ListView>(R.id.lv).adapter as HeaderViewListAdapter).wrappedAdapter as NormalAdapter).dataList!! }
        assertEquals(2, rows().count { it.content == "Note 4" })
        scrollToComment(0)
        driver.tap("deleteCommentAction")
        driver.tap("Confirm")
        driver.waitMs(800)
        assertTrue(rows().none { it.content == "Note 4" })
    }

    @Test
    fun deletedCommentShowsPlaceholder() {
        open(CommentDetailActivity::class.java, "commentId" to "999")
        assertTrue(shows("※※※※※"))
        assertTrue(shows("This comment has been deleted."))
    }

    @Test
    fun collectShowsInFavourites() {
        login("alice@example.com", "Alice123")
        open(NewsDetailExcellentCommentActivity::class.java, "id" to "5")
        driver.tap("collectAction")
        driver.waitMs(800)
        assertEquals("1", driver.current.findViewById<TextView>(R.id.collectAction).text.toString())
        open(MyFavoriteActivity::class.java)
        assertTrue(shows("New mood card frames"))
    }

    @Test
    fun shareGoesToWhatsAppAndCounts() {
        open(NewsDetailExcellentCommentActivity::class.java, "id" to "3")
        driver.tap("shareAction")
        driver.tap("shareWhatsAppAction")
        driver.waitMs(800)
        val sent = driver.outside.last().second
        assertEquals("com.whatsapp", sent.`package`)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("&id=3"))
        assertTrue(api("api/information/get?id=3").contains("\"shareNum\":3"))
    }

    @Test
    fun reportFromOptionSheetReachesServer() {
        login("alice@example.com", "Alice123")
        open(NewsDetailExcellentCommentActivity::class.java, "id" to "1")
        driver.current.findViewById<ListView>(R.id.lv).run { performItemClick(this, 2, 0) }
        driver.settle()
        driver.tap("reportAction")
        driver.tap("confirmBtn")
        driver.waitMs(800)
        assertEquals("Report sent", toast())
    }

    @Test
    fun reportFromReplySheetReportsThatReply() {
        login("alice@example.com", "Alice123")
        open(CommentDetailActivity::class.java, "commentId" to "101")
        driver.tap("Agreed!")
        driver.tap("reportAction")
        driver.tap("confirmBtn")
        driver.waitMs(800)
        assertEquals("201", server.reportedCommentIds().last())
    }

    @Test
    fun allCommentsKeepTheChosenSortWhenPaging() {
        open(NewsDetailExcellentCommentActivity::class.java, "id" to "1")
        driver.current.findViewById<ListView>(R.id.lv).setSelection(1)
        driver.waitMs(300)
        driver.tap("goToAllCommentImg")
        driver.waitMs(800)
        assertTrue(driver.current is CommentListActivity)
        driver.tap("sortAction")
        driver.tap("sortOfLastAction")
        driver.waitMs(800)
        driver.current.findViewById<SmartRefreshLayout>(R.id.commentListRefreshLayout).autoLoadMore()
        driver.waitMs(1200)
        val ids = rows<CommentBean>(R.id.commentDetailRecyclerView).map { it.id }
        assertEquals(listOf(106L, 105L, 104L, 103L, 102L, 101L), ids)
    }
}
