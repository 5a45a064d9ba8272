package com.lorvitix.us.main

import com.lorvitix.us.AppTestBase
import com.lorvitix.us.R
import com.lorvitix.us.ui.TabMainActivity
import com.lorvitix.us.ui.splash.SplashActivity
import com.lorvitix.us.ui.splash.StartActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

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
}
