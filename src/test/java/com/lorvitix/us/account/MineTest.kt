package com.lorvitix.us.account

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.lorvitix.us.AppTestBase
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.ui.mine.info.MyInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URL

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MineTest : AppTestBase() {
    private fun text(id: String) = (driver.find(id) as TextView).text.toString()

    /** Opens the app as a new user does and goes to the Mine tab. */
    private fun mineTab() {
        UserInfo.clear()
        driver.launch()
        driver.waitMs(2500)
        driver.tap("jumpOverAction")
        driver.waitMs(500)
        driver.tap("tabMine")
    }

    private fun loginFromMine(email: String, password: String) {
        mineTab()
        driver.tap("mineNickName")
        driver.type("accountInput", email)
        driver.type("verificationInput", password)
        driver.tap("loginAction")
        driver.waitMs(800)
        driver.tap("tabMine")
    }

    @Test
    fun mineTabShowsUserOrLogin() {
        mineTab()
        assertEquals("Log in / Register", text("mineNickName"))
        driver.tap("mineNickName")
        driver.type("accountInput", "bob@example.com")
        driver.type("verificationInput", "Bob12345")
        driver.tap("loginAction")
        driver.waitMs(800)
        driver.tap("tabMine")
        assertEquals("Bob", text("mineNickName"))
    }

    @Test
    fun profileFieldsSavedAndShown() {
        loginFromMine("bob@example.com", "Bob12345")
        driver.tap("mineInfo")
        driver.waitMs(600)
        assertEquals("Bob", text("myNickName"))
        driver.tap("myNickNameLayout")
        driver.type("inputNickName", "B")
        assertFalse(driver.find("confirmModifyNickNameAction")!!.isEnabled)
        driver.type("inputNickName", "Bobby")
        driver.tap("confirmModifyNickNameAction")
        driver.waitMs(800)
        assertEquals("Bobby", text("myNickName"))
        driver.tap("myPhoneLayout")
        driver.type("phoneInput", "2125550199")
        driver.tap("confirmModifyPhoneAction")
        driver.waitMs(800)
        assertEquals("1-2125550199", text("myPhone"))
        driver.tap("myAddressLayout")
        driver.tap("saveAddressAction")
        assertTrue(driver.current !is MyInfoActivity)
    }

    @Test
    fun avatarUpload() {
        loginFromMine("carol@example.com", "Carol123")
        driver.tap("mineInfo")
        driver.waitMs(600)
        driver.tap("myHeadImage")
        driver.tap("Choose a photo")
        val picture = File.createTempFile("avatar", ".png").apply { writeBytes(URL(server.baseUrl() + "img/me.png").readBytes()) }
        driver.answer(Intent().setData(Uri.fromFile(picture)))
        driver.waitMs(3000)
        val url = UserInfo.userInfo!!.headImgUrl
        assertTrue(url, url.startsWith(server.baseUrl() + "s3/"))
        assertTrue(URL(url).readBytes().isNotEmpty())
    }

    @Test
    fun favouritesListAndCancel() {
        loginFromMine("carol@example.com", "Carol123")
        driver.tap("mineFavorite")
        driver.waitMs(800)
        assertEquals(3, driver.current.findViewById<androidx.recyclerview.widget.RecyclerView>(com.lorvitix.us.R.id.favoriteRecyclerView).adapter!!.itemCount)
        driver.tap("cancelCollect")
        driver.waitMs(800)
        driver.back()
        driver.tap("mineFavorite")
        driver.waitMs(800)
        assertEquals(2, driver.current.findViewById<androidx.recyclerview.widget.RecyclerView>(com.lorvitix.us.R.id.favoriteRecyclerView).adapter!!.itemCount)
    }
}
