package com.lorvitix.us.points

import com.lorvitix.us.AppTestBase
import com.lorvitix.us.R
import com.lorvitix.us.model.message.MessageBean
import com.lorvitix.us.ui.mine.message.MyMessageActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MessagesTest : AppTestBase() {
    @Test
    fun unreadCountFallsAfterReadingAndReadAll() {
        login("alice@example.com", "Alice123")
        val unread = api("api/message/getNotReadMessageNum")["data"].asJsonObject["systemMessageTotal"].asInt
        open(MyMessageActivity::class.java)
        assertTrue(shows("System ($unread)"))
        val row = rows<MessageBean>(R.id.systemMessageRecyclerView).indexOfFirst { it.subtype in listOf(1, 2, 6) && !it.ifRead }
        tapRow(R.id.systemMessageRecyclerView, row, R.id.content_view)
        assertTrue(driver.describe() in listOf("IntegralActivity", "MyInventoryActivity"))
        driver.back()
        driver.waitMs(1000)
        assertTrue(shows("System (${unread - 1})"))
        driver.tap("Read all")
        driver.waitMs(1000)
        assertTrue(shows("System (0)") && shows("Comments (0)"))
    }

    @Test
    fun systemMessageSwipeDeletes() {
        login("alice@example.com", "Alice123")
        open(MyMessageActivity::class.java)
        tapRow(R.id.systemMessageRecyclerView, 0, R.id.swipe_right_view)
        driver.waitMs(800)
        assertTrue(rows<MessageBean>(R.id.systemMessageRecyclerView).none { it.id == "74" })
    }

    @Test
    fun notificationOfADeletedMessageDoesNotCrash() {
        login("alice@example.com", "Alice123")
        api("api/message/delete", """{"id":"74"}""")
        val uncaught = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        try {
            driver.notify("""{"userReceiveMessageId":"74","type":"1","subType":"6"}""")
            driver.waitMs(1000)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        assertEquals(listOf<Throwable>(), uncaught)
    }

    @Test
    fun commentMessagesPagePastPageOneAndDelete() {
        login("carol@example.com", "Carol123")
        repeat(11) { api("api/comment/addReply", """{"commentId":"104","content":"Reply $it"}""") }
        login("alice@example.com", "Alice123")
        open(MyMessageActivity::class.java)
        driver.tap("commentMessageTab")
        driver.waitMs(1000)
        driver.current.findViewById<SmartRefreshLayout>(R.id.commentMessageRefresh).autoLoadMore()
        driver.waitMs(1500)
        val rows = rows<MessageBean>(R.id.commentMessageRecyclerView)
        assertEquals(12, rows.map { it.id }.toSet().size)
        tapRow(R.id.commentMessageRecyclerView, 0, R.id.deleteReply)
        driver.tap(driver.current.getString(R.string.dialog_confirm_action))
        driver.waitMs(1000)
        assertEquals(11, rows<MessageBean>(R.id.commentMessageRecyclerView).size)
        tapRow(R.id.commentMessageRecyclerView, 0)
        assertEquals("CommentDetailActivity", driver.describe())
    }
}
