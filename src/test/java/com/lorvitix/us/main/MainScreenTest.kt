/*
 * Tests the main screen from a cold start. It covers tab switching and the return to Home after
 * login, the yearly birthday card and saving it, the points dialog, and opening a screen over the
 * main screen from a deep link or a notification. start launches the app, with an optional link,
 * and waits for the launch screens. restart closes the app and launches it again, so start-up
 * screens get their chance to appear anew.
 */
package com.lorvitix.us.main

import android.net.Uri
import androidx.viewpager2.widget.ViewPager2
import com.lorvitix.us.AppTestBase
import com.lorvitix.us.R
import com.lorvitix.us.points.api
import com.lorvitix.us.ui.TabMainActivity
import com.lorvitix.us.ui.home.BirthDayCardActivity
import com.lorvitix.us.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.us.ui.news.detail.NewsDetailExcellentCommentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class MainScreenTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun start(link: Uri? = null) {
        driver.launch(link)
        // The 2.5 s covers the launch screens before the guide or the main screen is used.
        driver.waitMs(2500)
    }

    /** From the main screen: Me, the login entry, then log in. */
    private fun login(email: String, password: String) {
        driver.tap("tabMine")
        driver.tap("mineNickName")
        driver.type("accountInput", email)
        driver.type("verificationInput", password)
        driver.tap("loginAction")
        driver.waitMs(1500)
    }

    /** The user leaves the app and starts it again (the guide was passed before). */
    private fun restart() {
        driver.close()
        start()
    }

    @Test
    fun tabsSwitchThePagerAndLoginGoesHome() {
        start()
        driver.tap("jumpOverAction")
        driver.waitMs(1500)
        assertTrue("Check in at a store to earn points" in driver.texts())
        val pager = driver.current.findViewById<ViewPager2>(R.id.fragmentViewPager)
        driver.tap("tabNews")
        // Tabs map to pager pages: News is page 1 and Mine is page 4.
        assertEquals(1, pager.currentItem)
        driver.tap("tabMine")
        assertEquals(4, pager.currentItem)
        // After a login from the Mine tab the main screen is on Home again.
        login("carol@example.com", "Carol123")
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun birthdayCardOpensOnceAYearAndSavesThePicture() {
        start()
        driver.tap("jumpOverAction")
        login("bob@example.com", "Bob12345")
        restart()
        // Bob's card shows on the first start after he logs in, and the next restart goes straight
        // to the main screen, so the card isn't shown twice.
        assertTrue(driver.current is BirthDayCardActivity)
        assertTrue("Bob" in driver.texts())
        driver.tap("savePicture")
        // Saving asks for confirmation in a dialog first.
        driver.tap("dialog_default_confirm_button")
        driver.waitMs(300)
        assertEquals(app.getString(R.string.card_save_success), lastToast())
        restart()
        assertTrue(driver.current is TabMainActivity)
    }

    @Test
    fun pointsDialogOpensThePointsPage() {
        start()
        driver.tap("jumpOverAction")
        login("bob@example.com", "Bob12345")
        restart()
        driver.tap("closeAction")
        // Bob has 1 point, the first grade needs 3.
        assertTrue(app.getString(R.string.sa_integral_will_obtain_prize_dialog_tip, "2") in driver.texts())
        driver.tap(app.getString(R.string.sa_integral_view_my_integral))
        assertTrue(driver.current is IntegralActivity)
    }

    @Test
    fun linkAndNotificationOpenTheirScreenOverTheMainScreen() {
        // The link is held while the guide shows. Once the guide is skipped, the news detail opens
        // over the main screen, and Back returns to it.
        start(Uri.parse("lorvitix://news?id=2"))
        driver.tap("jumpOverAction")
        driver.waitMs(1000)
        assertTrue(driver.current is NewsDetailExcellentCommentActivity)
        driver.back()
        assertTrue(driver.current is TabMainActivity)
        login("alice@example.com", "Alice123")
        // The app is closed first, so the notification opens its screen from a fresh start, still
        // over the main screen.
        driver.close()
        driver.notify("""{"userReceiveMessageId":"72","type":"1","subType":"2"}""")
        driver.waitMs(1000)
        assertTrue(driver.current is IntegralActivity)
        // Opening the notification marks message 72 read, so the message list from the API shows
        // ifRead true for it.
        assertTrue(api("api/message/pager?type=1&page=1&count=10")["data"].asJsonObject["array"].asJsonArray
            .first { it.asJsonObject["id"].asString == "72" }.asJsonObject["ifRead"].asBoolean)
        driver.back()
        assertTrue(driver.current is TabMainActivity)
    }
}
