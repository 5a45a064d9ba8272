/*
 * Tests the theme center against the test server: the recommended list and its category tabs, a
 * theme's detail, downloading and applying a skin, going back to the default, and the local
 * database of downloaded themes. Helpers read that database through its dao in runBlocking, the
 * current theme id from shared preferences, and one skin colour through SkinCompatResources, which
 * shows which skin is loaded. After each test the database instance is closed and cleared and the
 * skin reset, so the next test opens the database afresh with no skin loaded.
 */
package com.lorvitix.us.themes

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.lorvitix.us.AppTestBase
import com.lorvitix.us.R
import com.lorvitix.us.dao.LocalTheme
import com.lorvitix.us.dao.ThemeDatabase
import com.lorvitix.us.ui.mine.theme.ThemeCenterActivity
import com.lorvitix.us.utils.getAppThemeExternalDownloadPath
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import skin.support.content.res.SkinCompatResources
import java.io.File

class ThemesTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Fetched anew on each use, so after closeDatabase clears the instance the next call opens the
     * database again.
     */
    private val dao get() = ThemeDatabase.getDatabase(GlobalScope).themeDao()
    private fun themeIds() = runBlocking { dao.getLocalThemeList().map { it.themeId } }
    private fun accent() = SkinCompatResources.getColor(app, R.color.color_FF8EA2)
    /**
     * "1" when nothing is stored, the id the tests treat as the default theme.
     */
    private fun currentThemeId() = SharedPreferencesUtil.getValue<String>("CURRENT_USER_THEME_ID", "1")

    /** The detail's button text once [done] holds for it (or after 5 s). */
    private fun buttonText(done: (String) -> Boolean): String {
        // Polls up to 50 times with 100 ms waits, each of which also settles the driver; after
        // that the text is returned as it stands, so the assertion reports what it read.
        repeat(50) {
            val text = (driver.find("downloadBtnText") as? TextView)?.text?.toString().orEmpty()
            if (done(text)) return text
            driver.waitMs(100)
        }
        return (driver.find("downloadBtnText") as TextView).text.toString()
    }

    /** The theme center as the Mine tab opens it. */
    private fun themeCenter() {
        driver.startActivity(Intent(app, ThemeCenterActivity::class.java))
        driver.waitMs(1500)
    }

    /** Theme center → the "Mint" card → its detail, download, wait for the file. */
    private fun downloadMint() {
        themeCenter()
        driver.tap("Mint")
        // Waits for a non-empty title too, so the detail has loaded before its button is tapped.
        buttonText { it == "Download" && driver.find("themeTitle").let { t -> t is TextView && t.text.isNotEmpty() } }
        driver.tap("downloadBtn")
        // The download counts as done only when the label reads Use and the database holds the
        // theme's id.
        buttonText { it == "Use" && "2" in themeIds() }
        driver.waitMs(300)
    }

    /** As after a restart of the app: the next use opens the database again. */
    private fun closeDatabase() = ThemeDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let {
        (it.get(null) as ThemeDatabase?)?.close()
        // Closed before the field is cleared, so the old instance leaves no open connection
        // behind.
        it.set(null, null)
    }

    /** The loaded skin goes with the process, too. */
    @After
    fun newInstall() {
        closeDatabase()
        SkinCompatResources.setSkinResources(null, null)
    }

    @Test
    fun recommendedShowsCategoriesAsTabsAndOpensDetail() {
        themeCenter()
        val texts = driver.texts()
        assertTrue(texts.containsAll(listOf("All", "Cute", "Dark", "Default", "Mint")))
        assertFalse("the expired theme is not offered", "Old autumn" in texts)
        driver.tap("Dark")
        driver.waitMs(1000)
        assertTrue("Night" in driver.texts())
        driver.tap("Night")
        driver.waitMs(1000)
        assertEquals("ThemeDetailActivity", driver.describe())
        assertEquals("Night", (driver.find("themeTitle") as TextView).text.toString())
        assertTrue(driver.texts().any { it.startsWith("Size: ") })
    }

    @Test
    fun downloadStoresTheSkinAndUseAppliesIt() {
        // Read before the download so the end can show that the skin changed it.
        val defaultAccent = accent()
        downloadMint()
        assertTrue(File(getAppThemeExternalDownloadPath("2")).length() > 0)
        // The default theme's row comes first, then the download.
        assertEquals(listOf("1", "2"), themeIds())
        assertEquals("Use", buttonText { it == "Use" })

        driver.tap("downloadBtn")
        assertEquals("In use", buttonText { it == "In use" })
        assertEquals("2", currentThemeId())
        assertEquals(Color.parseColor("#26A69A"), accent())
        // The button takes the skin's colour of the name the app asks for.
        val button = driver.find("downloadBtn") as QMUIFrameLayout
        // A theme in use can't be chosen again: its button is disabled.
        assertFalse(button.isEnabled)
        assertEquals(Color.parseColor("#4DB6AC"), (button.background as ColorDrawable).color)
        assertTrue(defaultAccent != accent())
    }

    @Test
    fun myThemesListsDownloadsAndTheDefaultRestoresTheLook() {
        downloadMint()
        driver.tap("downloadBtn")
        buttonText { it == "In use" }
        driver.back()
        driver.tap("myThemeTv")
        driver.waitMs(1000)
        assertTrue(driver.texts().containsAll(listOf("Default theme", "Mint")))

        driver.tap("Default theme")
        // The default is applied only after this confirmation.
        driver.tap("Confirm")
        driver.waitMs(800)
        assertEquals("1", currentThemeId())
        assertEquals(Color.parseColor("#FF8EA2"), accent())

        driver.tap("Mint")
        assertEquals("ThemeDetailActivity", driver.describe())
        // The downloaded theme stays in My themes and can be used again.
        assertEquals("Use", buttonText { it == "Use" })
    }

    @Test
    fun myThemesRemovesAnExpiredThemeAndItsLook() {
        // Theme 4 was downloaded and applied before its end date passed.
        runBlocking { dao.insertLocalTheme(LocalTheme(0, "4", "", "Old autumn colours", "Old autumn")) }
        // Made current too, so the test can see the current id fall back.
        SharedPreferencesUtil.putValue("CURRENT_USER_THEME_ID", "4")
        themeCenter()
        driver.tap("myThemeTv")
        driver.waitMs(1500)
        assertFalse("Old autumn" in driver.texts())
        // Opening My themes drops the expired row and returns the current theme to the default.
        assertEquals(listOf("1"), themeIds())
        assertEquals("1", currentThemeId())
    }

    @Test
    fun databaseSeedsTheDefaultOnceAndNewRowsSurviveADeletion() {
        themeCenter()
        driver.tap("myThemeTv")
        driver.waitMs(800)
        runBlocking {
            dao.insertLocalTheme(LocalTheme(0, "2", "", "", "Mint"))
            dao.insertLocalTheme(LocalTheme(0, "3", "", "", "Night"))
            // Deletes theme 2 again, so only 1 and 3 remain before the database is closed.
            dao.deleteLocalTheme(dao.getLocalThemeForId("2"))
        }
        closeDatabase()
        downloadMint()
        // Reopening neither seeds the default twice nor brings 2 back in its old place: the new
        // download comes after 3.
        assertEquals(listOf("1", "3", "2"), themeIds())
    }
}
