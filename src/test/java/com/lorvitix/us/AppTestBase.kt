/*
 * Common base for the UI tests. It gives each test class one stub server, whose address is
 * published as the lorvitix.baseUrl system property. It also provides an AppDriver that starts and
 * drives screens, a reader for the last toast, and a reset of the app's static state after each
 * test. In paused looper mode, posted main-thread work runs only when the looper is idled or its
 * clock advances, which is why tests wait between steps.
 */
package com.lorvitix.us

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvitix.host.AppDriver
import com.lorvitix.stub.server.StubServer
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

/** Tests run the app as the start command does: against the stand-in server, driven like a user. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTestBase {
    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.start(0)
            // This is set in @BeforeClass, so it is in place before any test in the class starts
            // the app.
            System.setProperty("lorvitix.baseUrl", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    val driver = AppDriver(quiet = true)

    /** The text of the last toast (the app's toasts carry their text in a custom view). */
    fun lastToast(): String {
        // A toast with a custom view is searched depth first for its first TextView. A plain toast
        // gives its own text, and no toast gives an empty string.
        val view = ShadowToast.getLatestToast()?.view ?: return ShadowToast.getTextOfLatestToast().orEmpty()
        fun find(v: View): String? = (v as? TextView)?.text?.toString()
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(view).orEmpty()
    }

    /**
     * Each test is a fresh install in a new process: Robolectric keeps the classes loaded between
     * tests, so what the app holds in static fields is dropped here as the process's end would.
     */
    @After
    fun processEnds() {
        // Static fields are set through reflection with a null receiver. The user fields go back
        // to an empty token and URL and to null objects.
        fun reset(cls: Class<*>, name: String, value: Any?) =
            cls.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        reset(com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil::class.java, "spUtil", null)
        reset(com.lorvitix.us.dao.ThemeDatabase::class.java, "INSTANCE", null)
        reset(com.lorvitix.us.base.ActivityManagerUtil::class.java, "activityStack", null)
        val user = com.lorvitix.us.model.UserInfo::class.java
        listOf("token" to "", "userInfo" to null, "amsParam" to null, "tianmaoUrl" to "").forEach { (k, v) -> reset(user, k, v) }
    }
}
