/*
 * Drives the account screens end to end against the stub server: email login, registration,
 * password reset, Twitter sign-in with binding, tourist mode, logout and a revoked token, and
 * deletion. Every test starts logged out with the main screen open. It checks toast text, UserInfo
 * and the current activity, and tries wrong input before the success path.
 */
package com.lorvitix.us.account

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.lorvitix.us.AppTestBase
import com.lorvitix.us.R
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.login.LoginRsp
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.ui.mine.delete_account.DeleteAccountSuccessActivity
import com.lorvitix.us.ui.mine.info.MyInfoActivity
import com.lorvitix.us.ui.mine.login.LoginActivity
import com.lorvitix.us.ui.mine.login.bind_account.BindAccountActivity
import com.lorvitix.us.ui.mine.login.register.RegisterActivity
import com.lorvitix.us.ui.TabMainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class AccountTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The main screen runs below every screen, as in the app (it reacts to LOG_OUT and DELETE_ACCOUNT). */
    @Before
    fun mainScreen() {
        // UserInfo is cleared before the main screen opens, so no test starts with a user left
        // over from another test.
        UserInfo.clear()
        open(TabMainActivity::class.java)
    }

    /**
     * Uses the same search as lastToast: the first TextView of a custom toast view, otherwise the
     * plain toast text, otherwise an empty string.
     */
    private fun toast(): String {
        val view = ShadowToast.getLatestToast()?.view ?: return ShadowToast.getTextOfLatestToast().orEmpty()
        fun find(v: android.view.View): String? = (v as? TextView)?.text?.toString()
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(view).orEmpty()
    }

    /** Taps as a user does, not faster than the app's click throttle (200 ms). */
    private fun tap(target: String) {
        // The wait comes before the tap, so two taps in a row are always at least 250 ms apart.
        driver.waitMs(250)
        // Scrolls the screen to the view first, as a user would.
        val id = app.resources.getIdentifier(target, "id", app.packageName)
        // The rectangle is the view's own bounds and immediate is true, so scrolling parents bring
        // the whole view into sight at once.
        driver.current.findViewById<android.view.View>(id)?.let { it.requestRectangleOnScreen(android.graphics.Rect(0, 0, it.width, it.height), true) }
        driver.tap(target)
    }

    private fun open(cls: Class<*>) {
        driver.startActivity(Intent(app, cls))
        driver.waitMs(300)
    }

    /**
     * Opens a new login screen on top of the current one; the password goes into the field with
     * the id verificationInput.
     */
    private fun login(email: String, password: String) {
        open(LoginActivity::class.java)
        driver.type("accountInput", email)
        driver.type("verificationInput", password)
        tap("loginAction")
        // The 800 ms covers the login request and the screen change that follows.
        driver.waitMs(800)
    }

    /** Taps the n-th link of a text with clickable spans, as a finger on the link would. */
    private fun tapLink(id: String, n: Int) {
        val view = driver.find(id) as TextView
        (view.text as Spanned).getSpans(0, view.text.length, ClickableSpan::class.java)[n].onClick(view)
        driver.waitMs(600)
    }

    @Test
    fun loginWithEmail() {
        login("alice@example.com", "Wrong123")
        // The message comes from the server, and a failed login leaves no user.
        assertEquals("Incorrect email or password.", toast())
        assertNull(UserInfo.userInfo)
        // The email is still in its field, so only the password is retyped.
        driver.type("verificationInput", "Alice123")
        tap("loginAction")
        driver.waitMs(800)
        assertEquals("Alice", UserInfo.userInfo?.nickName)
        assertTrue(driver.current !is LoginActivity)
    }

    @Test
    fun registerByEmail() {
        open(LoginActivity::class.java)
        tap("goToRegister")
        assertTrue(driver.current is RegisterActivity)
        // Dismisses the dialog that the register screen opens with.
        tap(app.getString(R.string.dialog_ok))
        // This malformed address is refused on the device, with a resource string, before any
        // request.
        driver.type("accountInput", "dave.example.com")
        tap("sendVerificationCode")
        assertEquals(app.getString(R.string.my_please_input_correct_email_number), toast())
        driver.type("accountInput", "dave@example.com")
        tap("sendVerificationCode")
        driver.waitMs(1500)
        // After 1.5 s the button shows a countdown in the fifties, such as "58 s", instead of its
        // label.
        assertTrue(Regex("5\\d s").matches((driver.find("sendVerificationCode") as TextView).text))
        // The second link of the agreement text opens the privacy text, and approveAction is
        // tapped there.
        tapLink("readAndAcceptAgreement", 1)
        assertTrue(driver.texts().contains(app.getString(R.string.privacy)))
        tap("approveAction")
        driver.type("verificationInput", "000000")
        driver.type("passwordInput", "short")
        // The password check on the device runs first, so the wrong code is reported only on the
        // next attempt.
        tap("registerAction")
        assertEquals(app.getString(R.string.my_input_password_length_error), toast())
        driver.type("passwordInput", "Dave1234")
        tap("registerAction")
        driver.waitMs(800)
        assertEquals("The verification code is incorrect or has expired.", toast())
        // The stub server gives back the code it issued for this address; 2 is the same value that
        // deleteAccount sends as purpose before registerByEmail.
        driver.type("verificationInput", server.emailCode("dave@example.com", 2))
        tap("registerAction")
        driver.waitMs(800)
        assertEquals("dave@example.com", UserInfo.userInfo?.email)
    }

    @Test
    fun forgottenPassword() {
        open(LoginActivity::class.java)
        tap("forgetPassword")
        driver.type("accountInput", "bob@example.com")
        tap("sendVerificationCode")
        driver.waitMs(600)
        driver.type("verificationInput", server.emailCode("bob@example.com", 1))
        // This password has eight characters and is still refused with the length message, so the
        // check covers more than length.
        driver.type("newPasswordInput", "bobby123")
        tap("resetAction")
        assertEquals(app.getString(R.string.my_input_password_length_error), toast())
        driver.type("newPasswordInput", "Bobby123")
        tap("resetAction")
        driver.waitMs(800)
        assertEquals(app.getString(R.string.toast_modify_success), toast())
        // The old password no longer works after the reset.
        login("bob@example.com", "Bob12345")
        assertNull(UserInfo.userInfo)
        driver.type("verificationInput", "Bobby123")
        tap("loginAction")
        driver.waitMs(800)
        assertEquals("Bob", UserInfo.userInfo?.nickName)
    }

    private fun twitterSignIn() {
        open(LoginActivity::class.java)
        tap("loginTwitter")
        driver.waitMs(800)
    }

    @Test
    fun thirdPartyLoginAndBinding() {
        twitterSignIn()
        // After the Twitter sign-in, a dialog offers binding, and its button is tapped by its
        // text.
        tap(app.getString(R.string.my_go_to_binding))
        assertTrue(driver.current is BindAccountActivity)
        driver.type("accountInput", "erin@example.com")
        tap("sendVerificationCode")
        driver.waitMs(1500)
        // The code button is disabled while its countdown runs.
        assertTrue(!driver.find("sendVerificationCode")!!.isEnabled)
        driver.type("verificationInput", "000000")
        driver.type("passwordInput", "Erin1234")
        tap("ivAcceptAgreement")
        tap("registerAction")
        driver.waitMs(800)
        assertEquals("The verification code is incorrect or has expired.", toast())
        // A refused code keeps the user on the binding screen.
        assertTrue(driver.current is BindAccountActivity)
        driver.type("verificationInput", server.emailCode("erin@example.com", 3))
        tap("registerAction")
        driver.waitMs(800)
        assertEquals("erin@example.com", UserInfo.userInfo?.email)
        // Only the local user is cleared, and signing in with Twitter again returns erin with no
        // new binding, which shows the account is now bound.
        UserInfo.clear()
        twitterSignIn()
        assertEquals("erin@example.com", UserInfo.userInfo?.email)
    }

    @Test
    fun touristMode() {
        open(LoginActivity::class.java)
        tap("touristMode")
        assertTrue(driver.current is TabMainActivity)
        tap("tabMine")
        // A tourist is not logged in, so Mine shows the login entry.
        assertEquals("Log in / Register", (driver.find("mineNickName") as TextView).text.toString())
    }

    @Test
    fun logoutAndRevokedToken() {
        login("carol@example.com", "Carol123")
        open(MyInfoActivity::class.java)
        driver.waitMs(600)
        tap("quitLoginBtn")
        tap(app.getString(R.string.dialog_confirm_action))
        driver.waitMs(800)
        assertNull(UserInfo.userInfo)
        assertTrue(driver.current is LoginActivity)
        login("carol@example.com", "Carol123")
        // Only the stored token changes. Opening MyInfo with it must still end logged out on the
        // login screen, as a real logout does.
        UserInfo.token = "revoked"
        open(MyInfoActivity::class.java)
        driver.waitMs(800)
        assertNull(UserInfo.userInfo)
        assertTrue(driver.current is LoginActivity)
    }

    @Test
    fun deleteAccount() {
        // An account of its own: no other test needs to run before this one.
        runBlocking {
            // The account is registered through the API directly; runBlocking waits for both
            // calls, so the account exists before the login.
            RxHttp.get("api/captcha/sendEmailCode").add("email", "frank@example.com").add("purpose", 2).await(object : ResponseParser<String>() {})
            RxHttp.postJson("api/login/registerByEmail").add("email", "frank@example.com").add("pwd", "Frank123")
                .add("code", server.emailCode("frank@example.com", 2)).await(object : ResponseParser<LoginRsp>() {})
        }
        login("frank@example.com", "Frank123")
        open(MyInfoActivity::class.java)
        tap("deleteAccountBtn")
        // Confirm stays disabled until a reason is chosen.
        assertTrue(!driver.find("confirmDeleteAccountAction")!!.isEnabled)
        tap("deleteReason1")
        driver.type("othersReasonInput", "Moving away")
        tap("confirmDeleteAccountAction")
        tap(app.getString(R.string.delete_account_alert_sure))
        driver.waitMs(800)
        assertTrue(driver.current is DeleteAccountSuccessActivity)
        assertNull(UserInfo.userInfo)
        // A deleted account can no longer log in.
        login("frank@example.com", "Frank123")
        assertEquals("Incorrect email or password.", toast())
    }
}
