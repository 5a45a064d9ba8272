package com.lorvitix.us.points

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvitix.us.AppTestBase
import com.lorvitix.us.R
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.login.LoginRsp
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.model.integral.IntegralListBean
import com.lorvitix.us.model.inventory.InventoryBean
import com.lorvitix.us.ui.mine.apply_prize.ApplyPrizeActivity
import com.lorvitix.us.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.us.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.us.ui.mine.sa_integral.detail.IntegralDetailActivity
import com.lorvitix.us.ui.mine.sa_integral.mileage.MileageActivity
import com.lorvitix.us.ui.mine.using_help.UsingHelpActivity
import com.lorvitix.us.ui.webview.WebViewActivity
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.RuntimeEnvironment
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/** Logs in as the app's login screen does: the same request and parser, the user kept in UserInfo. */
fun login(email: String, password: String) = runBlocking {
    UserInfo.userInfo = RxHttp.postJson("api/login/loginWithEmail").add("email", email).add("password", password)
        .await(object : ResponseParser<LoginRsp>() {})
}

/** The server's answer for the logged-in user (its state as the app would read it). */
fun api(path: String, body: String? = null): JsonObject {
    val request = Request.Builder().url(AppTestBase.server.baseUrl() + path).header("wili-access-token", UserInfo.token)
    body?.let { request.post(it.toRequestBody("application/json".toMediaType())) }
    return JsonParser.parseString(OkHttpClient().newCall(request.build()).execute().body!!.string()).asJsonObject
}

fun AppTestBase.tapRow(listId: Int, position: Int, id: Int? = null) {
    list(listId).scrollToPosition(position)
    driver.waitMs(200)
    val row = list(listId).findViewHolderForAdapterPosition(position)!!.itemView
    (if (id == null) row else row.findViewById<View>(id)).performClick()
    driver.waitMs(500)
}

fun AppTestBase.open(cls: Class<*>, vararg extras: Pair<String, String>) {
    driver.startActivity(Intent(RuntimeEnvironment.getApplication(), cls).apply { extras.forEach { putExtra(it.first, it.second) } })
    driver.waitMs(1000)
}

fun AppTestBase.list(id: Int): RecyclerView = driver.current.findViewById(id)

@Suppress("UNCHECKED_CAST")
fun <T> AppTestBase.rows(id: Int) = (list(id).adapter as BaseQuickAdapter<T, *>).data

/** The text of the last toast (the app's toasts are custom views). */
fun toast(): String {
    val view = ShadowToast.getLatestToast()?.view ?: return ShadowToast.getTextOfLatestToast().orEmpty()
    fun find(v: View): String? = (v as? TextView)?.text?.toString()
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    return find(view).orEmpty()
}

fun AppTestBase.shows(text: String) = driver.texts().any { it.contains(text) }

class PointsTest : AppTestBase() {
    private fun text(id: Int) = driver.current.getString(id)

    /** Opens a prize of a grade and chooses [style] in the apply sheet. */
    private fun choose(gradeId: String, prize: String, style: String) {
        open(ApplyPrizeActivity::class.java, "integralGradeId" to gradeId)
        driver.tap(prize)
        driver.waitMs(1000)
        driver.tap("applyBtn")
        driver.tap(style)
        driver.waitMs(800)
    }

    private fun apply(gradeId: String, prize: String, style: String) {
        choose(gradeId, prize, style)
        driver.tap("confirmBtn")
        driver.waitMs(1000)
    }

    @Test
    fun pointsPageShowsGradesAndOpensPrizesOfAReachedOne() {
        login("alice@example.com", "Alice123")
        open(IntegralActivity::class.java)
        assertTrue(driver.texts().contains("7"))
        assertEquals(View.VISIBLE, driver.current.findViewById<View>(R.id.levelImg).visibility)
        tapRow(R.id.saIntegralRecyclerView, 2)
        driver.tap(text(R.string.dialog_apply_prize))
        driver.waitMs(1000)
        assertEquals("ApplyPrizeActivity", driver.describe())
        assertTrue(shows("Sticker set"))
        // The mileage part follows the "mileage_key" function switch.
        SharedPreferencesUtil.putHashMapData("APP_CONFIGURATION_KEY", mapOf("mileage_key" to false))
        open(IntegralActivity::class.java)
        assertEquals(View.GONE, driver.current.findViewById<View>(R.id.levelImg).visibility)
    }

    @Test
    fun unreachedGradeShowsTip() {
        login("bob@example.com", "Bob12345")
        open(IntegralActivity::class.java)
        tapRow(R.id.saIntegralRecyclerView, 2)
        assertTrue(shows("Not enough points"))
    }

    @Test
    fun pointsDetailListsIncome() {
        login("alice@example.com", "Alice123")
        open(IntegralDetailActivity::class.java)
        assertTrue(shows("Order no. OF20261102"))
        assertEquals(listOf("OF20261102", "", "TM20261001"), rows<IntegralListBean.ScoreOrder>(R.id.integralIncomeDetailRecycleView).map { it.orderCode })
    }

    @Test
    fun mileageBadgeRewardIsClaimedOnceAndWorn() {
        login("alice@example.com", "Alice123")
        open(MileageActivity::class.java)
        tapRow(R.id.mileageBadgeRecyclerView, 1, R.id.confirmBadgeReceiveBtn)
        driver.waitMs(1000)
        assertTrue(shows(text(R.string.mileage_badge_will_receive)))
        driver.tap("receiveStateBtn")
        driver.waitMs(1000)
        assertTrue(shows(text(R.string.mileage_badge_already_receive)))
        driver.back()
        driver.waitMs(1000)
        tapRow(R.id.mileageBadgeRecyclerView, 1, R.id.badgeCheckImg)
        driver.waitMs(1000)
        assertTrue(shows("Silver"))
    }

    @Test
    fun applyingTakesStockMarksGradeAndFillsInventoryOnce() {
        login("alice@example.com", "Alice123")
        apply("12", "Mini plush", "Bear")
        driver.tap(text(R.string.dialog_go_to_my_warehouse_action))
        driver.waitMs(1000)
        assertEquals("MyInventoryActivity", driver.describe())
        assertEquals("Bear", rows<InventoryBean>(R.id.inventoryRecyclerView)[0].styleName)
        assertEquals(0, api("api/prize/prizeStyleInventory?id=222")["data"].asInt)
        apply("12", "Mini plush", "Bunny")
        assertEquals("You have already applied for a prize at this level.", toast())
    }

    @Test
    fun outOfStockStyleIsRefused() {
        login("alice@example.com", "Alice123")
        choose("11", "Sticker set", "Blue")
        assertEquals(text(R.string.sa_inventory_shortage), toast())
        assertEquals(false, driver.find("confirmBtn")!!.isEnabled)
    }

    @Test
    fun inventoryTabsTipAndShopLink() {
        login("alice@example.com", "Alice123")
        open(MyInventoryActivity::class.java)
        assertTrue(rows<InventoryBean>(R.id.inventoryRecyclerView).any { it.prizeName == "Sticker set" })
        driver.tap("submittedBtn")
        driver.waitMs(1000)
        assertEquals(setOf(2, 3), rows<InventoryBean>(R.id.inventoryRecyclerView).map { it.status }.toSet())
        driver.tap("unSubmittedBtn")
        driver.waitMs(1000)
        assertTrue(rows<InventoryBean>(R.id.inventoryRecyclerView).all { it.status == 4 })
        driver.tap("goToBuy")
        assertEquals(Intent.ACTION_VIEW, driver.outside.last().second.action)
        driver.tap("closeBtn")
        assertEquals(View.GONE, driver.current.findViewById<View>(R.id.headerLayout).visibility)
    }

    @Test
    fun helpOpensTheAnswer() {
        open(UsingHelpActivity::class.java)
        driver.tap("How do I earn points?")
        driver.waitMs(500)
        assertTrue(driver.current is WebViewActivity)
        assertTrue(shows("How do I earn points?"))
    }
}
