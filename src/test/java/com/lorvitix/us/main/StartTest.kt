package com.lorvitix.us.main

import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorvitix.us.AppTestBase
import com.lorvitix.us.R
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.login.LoginRsp
import com.lorvitix.us.net.exception.ParserException
import com.lorvitix.us.net.exception.msg
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.ui.TabMainActivity
import com.lorvitix.us.ui.splash.SplashActivity
import com.lorvitix.us.ui.splash.StartActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class StartTest : AppTestBase() {

    @Test
    fun firstRunShowsTheGuideThenTheMainScreen() {
        driver.launch()
        assertTrue(driver.current is StartActivity)
        driver.waitMs(2500)
        assertTrue(driver.current is SplashActivity)
        assertTrue(RuntimeEnvironment.getApplication().getString(R.string.splash_text_1) in driver.texts())
        driver.tap("jumpOverAction")
        assertTrue(driver.current is TabMainActivity)
    }

    @Test
    fun returningRunSkipsTheGuide() {
        driver.launch()
        driver.waitMs(2500)
        driver.tap("jumpOverAction")
        driver.launch()
        driver.waitMs(2500)
        assertTrue(driver.current is TabMainActivity)
    }

    @Test
    fun parserStoresTheTokenAndTurnsErrorsIntoMessages() = runBlocking {
        driver.launch()
        val login = { password: String ->
            runCatching {
                runBlocking {
                    RxHttp.postJson("api/login/loginWithEmail").add("email", "alice@example.com").add("password", password)
                        .await(object : ResponseParser<LoginRsp>() {})
                }
            }
        }
        val refused = login("wrong").exceptionOrNull()
        assertTrue(refused is ParserException)
        assertTrue(refused!!.msg.isNotBlank() && refused.msg != "The network connection is unstable.")
        assertEquals("alice@example.com", login("Alice123").getOrThrow().email)
        assertTrue(UserInfo.token.isNotEmpty())

        var loggedOut = false
        LiveEventBus.get("LOG_OUT", Any::class.java).observeForever { loggedOut = true }
        UserInfo.token = "revoked"
        val rejected = runCatching { RxHttp.get("api/user/detail").await(object : ResponseParser<LoginRsp>() {}) }.exceptionOrNull()
        rejected!!.msg
        driver.waitMs(300)
        assertTrue(loggedOut)
    }
}
