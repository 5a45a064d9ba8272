/*
 * Checks the Mine tab after a real app start. It covers the login entry and terms page for a new
 * user, editing profile fields, uploading an avatar to the stub server's storage, and cancelling a
 * favourite. Native graphics mode makes bitmaps hold real pixels for the avatar test.
 */
package com.lorvitix.us.account

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.lorvitix.us.AppTestBase
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.ui.mine.setting.SetAddressActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URL

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MineTest : AppTestBase() {
    /** Taps as a user does, not faster than the app's click throttle (200 ms). */
    private fun tap(target: String) {
        driver.waitMs(250)
        driver.tap(target)
    }

    /**
     * Fails if the view is missing or isn't a TextView.
     */
    private fun text(id: String) = (driver.find(id) as TextView).text.toString()

    /** Opens the app as a new user does and goes to the Mine tab. */
    private fun mineTab() {
        UserInfo.clear()
        driver.launch()
        // The 2.5 s lets the launch screens pass, and the guide's skip button is tapped only if it
        // is shown.
        driver.waitMs(2500)
        if (driver.find("jumpOverAction") != null) tap("jumpOverAction")
        driver.waitMs(500)
        tap("tabMine")
    }

    private fun loginFromMine(email: String, password: String) {
        mineTab()
        // While logged out, the nickname area is the login entry.
        tap("mineNickName")
        driver.type("accountInput", email)
        driver.type("verificationInput", password)
        tap("loginAction")
        driver.waitMs(800)
        // Mine is selected again once the login returns to the main screen.
        tap("tabMine")
    }

    @Test
    fun mineTabShowsLoginEntryAndTerms() {
        mineTab()
        assertEquals("Log in / Register", text("mineNickName"))
        tap("mineUserAgreement")
        driver.waitMs(800)
        assertTrue(driver.current is com.lorvitix.us.ui.webview.WebViewActivity && driver.texts().contains("Terms of Use"))
    }

    @Test
    fun profileFieldsSavedAndShown() {
        loginFromMine("bob@example.com", "Bob12345")
        tap("mineInfo")
        driver.waitMs(600)
        assertEquals("Bob", text("myNickName"))
        tap("myNickNameLayout")
        driver.type("inputNickName", "B")
        // A one-letter nickname keeps confirm disabled.
        assertFalse(driver.find("confirmModifyNickNameAction")!!.isEnabled)
        driver.type("inputNickName", "Bobby")
        tap("confirmModifyNickNameAction")
        driver.waitMs(800)
        assertEquals("Bobby", text("myNickName"))
        tap("myPhoneLayout")
        driver.type("phoneInput", "2125550199")
        tap("confirmModifyPhoneAction")
        driver.waitMs(800)
        // The saved phone is shown with a 1- prefix.
        assertEquals("1-2125550199", text("myPhone"))
        tap("myAddressLayout")
        driver.type("addressInput", "5 Oak Ave")
        tap("saveAddressAction")
        // Saving without a region is refused with a toast, and the screen stays open.
        assertEquals("Please choose a region", lastToast())
        assertTrue(driver.current is SetAddressActivity)
    }

    @Test
    fun avatarUpload() {
        loginFromMine("carol@example.com", "Carol123")
        tap("mineInfo")
        driver.waitMs(600)
        tap("myHeadImage")
        tap("Choose a photo")
        // The test picture is fetched from the stub server and written to a temp file; the file's
        // URI is handed back as the picker's result.
        val picture = File.createTempFile("avatar", ".png").apply { writeBytes(URL(server.baseUrl() + "img/me.png").readBytes()) }
        driver.answer(Intent().setData(Uri.fromFile(picture)))
        driver.waitMs(3000)
        val url = UserInfo.userInfo!!.headImgUrl
        // The uploaded image must sit under the stub server's s3/ path and be downloadable.
        assertTrue(url, url.startsWith(server.baseUrl() + "s3/"))
        assertTrue(URL(url).readBytes().isNotEmpty())
    }

    @Test
    fun favouritesListAndCancel() {
        loginFromMine("carol@example.com", "Carol123")
        tap("mineFavorite")
        driver.waitMs(800)
        // Carol starts with 3 favourites; after one is cancelled, reopening the list shows 2.
        assertEquals(3, driver.current.findViewById<androidx.recyclerview.widget.RecyclerView>(com.lorvitix.us.R.id.favoriteRecyclerView).adapter!!.itemCount)
        tap("cancelCollect")
        driver.waitMs(800)
        driver.back()
        tap("mineFavorite")
        driver.waitMs(800)
        assertEquals(2, driver.current.findViewById<androidx.recyclerview.widget.RecyclerView>(com.lorvitix.us.R.id.favoriteRecyclerView).adapter!!.itemCount)
    }
}
