/*
 * Exercises the store features on the test driver: the store tab's area title and list, the area
 * chooser, the store detail with its expandable introduction, map navigation, calling, and
 * check-in by a scanned QR code. Tests either launch the app at a set position and open the tab,
 * or start the detail straight from a shop id. They then wait fixed times for the test server
 * before reading views by id name or shown text. Intents sent to other apps are checked through
 * the driver's outside list.
 */
package com.lorvitix.us.store

import android.Manifest
import android.content.Intent
import android.text.Spanned
import android.widget.TextView
import com.lorvitix.us.AppTestBase
import com.lorvitix.us.custom_view.qrcode.zxing.QRCodeEncoder
import com.lorvitix.us.custom_view.qrcode.zxing.ZXingView
import com.lorvitix.us.custom_view.text_view.CustomButtonSpan
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.ui.store.detail.StoreDetailActivity
import com.lorvitix.us.ui.store.map.MapNavigationActivity
import com.lorvitix.us.ui.store.scan_qrcode.ScanQRCodeActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoreTest : AppTestBase() {
    /**
     * Shop ids as the detail takes them in its shopId extra; the check-in tests also encode them
     * as the QR code text the scanner takes for that store.
     */
    private val capitol = "44" // Toy Corner Capitol, Washington D.C. (seed)
    private val brooklyn = "42"

    /**
     * Fails with a cast error rather than an assertion message when no shown view has that id,
     * since find gives null then.
     */
    private fun text(id: String) = (driver.find(id) as TextView).text.toString()

    /** The texts of the last toast (a custom view) and of the windows shown. */
    private fun shown(): List<String> = driver.texts() + listOfNotNull(ShadowToast.getLatestToast()?.view).flatMap { v ->
        if (v is TextView) listOf(v.text.toString()) else (0 until (v as android.view.ViewGroup).childCount).mapNotNull { (v.getChildAt(it) as? TextView)?.text?.toString() }
    }

    /** Launches the app located at the position given, opens the Store tab and answers its location dialog. */
    private fun openStoreTab(lat: Double, lon: Double, allow: Boolean = true) {
        // The position is set before the launch, so it is already there when the store tab asks
        // for it.
        driver.location(lat, lon)
        driver.launch()
        driver.waitMs(2500)
        // Tapped only when that view shows, so the helper works whether or not this launch shows
        // it.
        if (driver.find("jumpOverAction") != null) driver.tap("jumpOverAction")
        driver.waitMs(500)
        driver.deny() // the main screen asks for notifications first
        driver.tap("tabStore")
        // Answers the location permission the store tab asks for; denying it leaves the tab on its
        // fallback area, as storeTabWithLocationDeniedListsWashington shows.
        if (allow) driver.grant() else driver.deny()
        driver.waitMs(1500)
    }

    private fun openDetail(shopId: String) {
        // Skips the list, so a detail test needs no launch, tab or location.
        driver.startActivity(Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity::class.java).putExtra("shopId", shopId))
        driver.waitMs(1500)
    }

    private fun logIn() {
        val body = """{"email":"alice@example.com","password":"Alice123"}""".toRequestBody("application/json".toMediaType())
        // Logs in by calling the test server directly, not through the app's screens; the header's
        // token goes into UserInfo so the app's later requests are made as that user, and the !!
        // fails the test at once if the server sends none.
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "api/login/loginWithEmail").post(body).build()).execute().use {
            UserInfo.token = it.header("wili-access-token")!!
        }
    }

    @Test
    fun storeTabListsTheLocatedArea() {
        openStoreTab(38.8951, -77.0364)
        assertEquals("Washington D.C.", text("cityTitle"))
        assertTrue(driver.texts().contains("Toy Corner Capitol"))
        assertFalse(driver.texts().contains("Toy Corner Boston"))
    }

    @Test
    fun storeTabAwayFromAnyCityListsTheState() {
        openStoreTab(38.8026, -116.4194) // central Nevada: the address has a state and no city
        assertEquals("Nevada", text("cityTitle"))
    }

    @Test
    fun storeTabWithLocationDeniedListsWashington() {
        // The position lies in New York, so a Washington title shows that the denied location is
        // not used.
        openStoreTab(40.758, -73.9855, allow = false)
        assertEquals("Washington D.C.", text("cityTitle"))
        assertTrue(driver.texts().contains("Toy Corner Capitol"))
    }

    @Test
    fun chooseAreaChangesTheList() {
        openStoreTab(40.758, -73.9855)
        assertEquals("New York City", text("cityTitle"))
        assertTrue(driver.texts().contains("Toy Corner Brooklyn"))
        driver.tap("centerView")
        driver.waitMs(1000)
        // Chooser rows read as a name plus a store count in full-width parentheses, so each tap
        // needs the exact count: four stores in the country, one in the state, one in the city.
        driver.tap("United States（4）")
        driver.waitMs(1000)
        driver.tap("Massachusetts（1）")
        driver.waitMs(1000)
        driver.tap("Boston（1）")
        driver.waitMs(1500)
        // Choosing a city closes the chooser back to the main tabs rather than leaving another
        // screen on top.
        assertEquals("TabMainActivity", driver.describe())
        assertEquals("Boston", text("cityTitle"))
        assertTrue(driver.texts().contains("Toy Corner Boston"))
        assertFalse(driver.texts().contains("Toy Corner Brooklyn"))
        // the online-store row switches the list to online shops, which open their website
        driver.tap("centerView")
        driver.waitMs(1000)
        driver.tap("United States（4）")
        driver.waitMs(1000)
        driver.tap("Online stores")
        driver.waitMs(1500)
        driver.tap("Official web shop")
        // The shop's website does not open inside the app: its intent goes outside, and the last
        // one carries the test server's page.
        assertEquals(server.baseUrl() + "web/online-shop", driver.outside.last().second.dataString)
    }

    @Test
    fun storeDetailShowsTheStoreAndNavigates() {
        openDetail(capitol)
        assertEquals("Toy Corner Capitol", text("storeNameLabel"))
        assertEquals("Check in", text("storeCheckInAction"))
        // the introduction opens and closes through its links
        val info = driver.find("storeInfo") as TextView
        // Reads the span anew each time, because each click replaces the text; single fails if the
        // text has no link or more than one.
        fun link() = (info.text as Spanned).let { it.getSpans(0, it.length, CustomButtonSpan::class.java).single() }
        link().onClick(info)
        assertTrue(info.text.startsWith("Toy Corner Capitol is our flagship store") && info.text.contains("Saturday of the month"))
        link().onClick(info)
        assertTrue(info.text.contains("...") && !info.text.contains("Saturday of the month"))

        driver.tap("storeAddressAction")
        assertEquals("MapNavigationActivity", driver.describe())
        assertTrue(driver.texts().containsAll(listOf("Toy Corner Capitol", "1300 Pennsylvania Ave NW, Washington, DC")))
        driver.tap("startNavigationAction")
        // A geo URI with the store's coordinates and its name, spaces percent-encoded, goes to a
        // map app outside.
        assertEquals("geo:38.8951,-77.0364?q=38.8951,-77.0364(Toy%20Corner%20Capitol)", driver.outside.last().second.dataString)
        driver.back()
        // calling without the phone permission opens the dialer, never a direct call
        driver.tap("storePhoneAction")
        driver.tap("Call")
        // Call asks for the phone permission; this deny answers that dialog, so the intent checked
        // below is the one sent after the refusal.
        driver.deny()
        assertEquals(Intent.ACTION_DIAL, driver.outside.last().second.action)
    }

    @Test
    fun checkInByTheStoresQrCode() {
        logIn()
        // Granted up front, so neither the scanner nor the locating step stops on a permission
        // dialog.
        driver.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        driver.location(38.8955, -77.0364) // about 45 m from the store
        openDetail(capitol)
        driver.tap("storeCheckInAction")
        assertEquals("ScanQRCodeActivity", driver.describe())
        val scanner = driver.find("qrCodeScanView") as ZXingView

        // a wrong code is refused and the scanner goes on
        scanner.decodeQRCode(QRCodeEncoder.syncEncodeQRCode("43", 300))
        driver.waitMs(300)
        // The refusal comes as a toast with a custom view, which shown reads along with the
        // windows.
        assertTrue(shown().contains("This is not this store's QR code"))
        // the encoder's picture decodes back to its text: the store's code checks in
        scanner.decodeQRCode(QRCodeEncoder.syncEncodeQRCode(capitol, 300))
        driver.waitMs(1500)
        assertEquals("StoreDetailActivity", driver.describe())
        assertEquals("Checked in", text("storeCheckInAction"))
        // the server keeps it: the detail loads as checked in
        openDetail(capitol)
        assertEquals("Checked in", text("storeCheckInAction"))
    }

    @Test
    fun checkInTooFarIsRefusedAndScanningGoesOn() {
        logIn()
        driver.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        driver.location(40.6900, -73.9442) // about 1.3 km from Toy Corner Brooklyn
        openDetail(brooklyn)
        driver.tap("storeCheckInAction")
        val scanner = driver.find("qrCodeScanView") as ZXingView
        scanner.decodeQRCode(QRCodeEncoder.syncEncodeQRCode(brooklyn, 300))
        driver.waitMs(1000)
        // The distance refusal also comes as a toast, and the scanner stays the top activity.
        assertTrue(shown().contains("You must be within 100 m of the store to check in"))
        assertEquals("ScanQRCodeActivity", driver.describe())
        assertFalse(driver.texts().contains("Locating…")) // no dialog left open
        // scanning goes on: near the store the same code now checks in
        driver.location(40.6782, -73.9442)
        scanner.decodeQRCode(QRCodeEncoder.syncEncodeQRCode(brooklyn, 300))
        driver.waitMs(1500)
        assertEquals("StoreDetailActivity", driver.describe())
    }
}
