// Stand-in for the Android device that hosts the app: drives the app under Robolectric the way
// Android and a user would (start the launcher activity, start each activity the app asks for,
// finish and resume, hand back results; tap, type, go back, wait) and prints each screen.
package com.lorvitix.host

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageService
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

class AppDriver(private val screensDir: File? = null, private val quiet: Boolean = false) {
    private val app get() = RuntimeEnvironment.getApplication()

    init {
        // Android creates the manifest's content providers when the app starts (e.g. the Facebook
        // SDK initialises itself in one); Robolectric leaves that to the host.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            .providers?.forEach { info ->
                @Suppress("UNCHECKED_CAST")
                runCatching { Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info) }
            }
    }
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private var shots = 0

    /** The activity on top of the back stack. */
    val current: Activity get() = stack.last().get()

    /**
     * Starts the manifest's launcher activity, as Android does after the Application's onCreate; a
     * link [data] goes, as Android delivers a tapped link, to the activity whose intent filter takes it.
     */
    fun launch(data: Uri? = null): AppDriver {
        val view = data?.let { Intent(Intent.ACTION_VIEW, it).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName) }
            ?.takeIf { app.packageManager.resolveActivity(it, 0) != null }
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(app.packageName).addCategory(Intent.CATEGORY_LAUNCHER)
        launcher.data = data
        startActivity(view ?: launcher)
        settle()
        return this
    }

    /** The user leaves every screen: all activities finish, the process (and its state) stays. */
    fun close() {
        stack.forEach { it.get().finish() }
        settle()
    }

    /** The push service hands the app the notification the user tapped (its extras as JSON). */
    fun notify(extras: String) {
        val service = app.packageManager.queryIntentServices(Intent("cn.jpush.android.intent.SERVICE_MESSAGE").setPackage(app.packageName), 0)
            .first().serviceInfo.name
        (Class.forName(service).newInstance() as JPushMessageService).onNotifyMessageOpened(app, NotificationMessage().apply { notificationExtras = extras })
        settle()
    }

    /** Starts an activity directly (what a notification or another app would do). */
    fun startActivity(intent: Intent): Activity {
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.let {
            ComponentName(it.packageName, it.name)
        } ?: error("No activity for $intent")
        intent.component = component
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<Activity>
        stack.lastOrNull()?.let { if (!it.get().isFinishing && stopped.add(it)) it.pause().stop() }
        // Every start builds a new activity on top of the stack; unlike Android, launch modes and
        // flags such as singleTop or FLAG_ACTIVITY_CLEAR_TOP are not honoured, so no instance is
        // reused or cleared.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.add(controller)
        return controller.get()
    }

    /** Runs what is due on the main thread, starts what the app asked to start, drops finished activities. */
    fun settle() {
        // Stops after 50 rounds even while activities keep starting or finishing; Android sets no
        // such limit.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            // Robolectric hands the started intents back newest first: they are taken in the order the app started them.
            val started = generateSequence { shadowOf(app).nextStartedActivity }.map { next ->
                val requester = stack.lastOrNull()
                val forResult = requester?.let { shadowOf(it.get()).peekNextStartedActivityForResult() }
                    ?.takeIf { it.intent.filterEquals(next) }?.also { shadowOf(requester.get()).nextStartedActivityForResult }
                Triple(next, requester, forResult)
            }.toList().asReversed()
            var changed = started.isNotEmpty()
            for ((next, requester, forResult) in started) {
                if (next.component?.packageName == app.packageName || next.component == null &&
                    app.packageManager.resolveActivity(next, 0)?.activityInfo?.packageName == app.packageName) {
                    startActivity(next)
                    if (forResult != null) resultRequests[stack.last()] = requester!! to forResult.requestCode
                } else {
                    // An intent for another app is only recorded and nothing opens; on Android the
                    // browser, dialer or map app would come to the front.
                    outside.add(Triple(requester, next, forResult?.requestCode))
                    log("(outside the app) $next")
                }
            }
            val finished = stack.filter { it.get().isFinishing || it.get().isDestroyed }
            for (c in finished) {
                stack.remove(c)
                val result = shadowOf(c.get())
                resultRequests.remove(c)?.let { (parent, code) ->
                    shadowOf(parent.get()).receiveResult(c.intent, result.resultCode, result.resultIntent)
                }
                if (!c.get().isDestroyed) (if (stopped.remove(c)) c else c.pause().stop()).destroy()
                changed = true
            }
            if (finished.isNotEmpty()) stack.lastOrNull()?.let { if (!it.get().isDestroyed && stopped.remove(it)) it.restart().resume() }
            if (!changed) return
        }
    }

    /** Activities covered by another one (stopped), to be started again when they come back on top. */
    private val stopped = mutableSetOf<ActivityController<out Activity>>()

    private val resultRequests = mutableMapOf<ActivityController<out Activity>, Pair<ActivityController<out Activity>, Int>>()

    /** Intents the app sent outside itself (browser, mail, picker, share), with the requester and request code. */
    val outside = mutableListOf<Triple<ActivityController<out Activity>?, Intent, Int?>>()

    /** Lets time pass (coroutines' delays, animations) and the server's answers arrive. */
    fun waitMs(ms: Long) {
        val end = System.currentTimeMillis() + ms
        var last = System.currentTimeMillis()
        do {
            Thread.sleep(20)
            // The device's clock follows the time that really passed (settling takes time too).
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            settle()
        } while (now < end)
    }

    /** Every window of the app that shows now (activities, dialogs, popups), the top one last. */
    fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(instance) as List<View>).filter { it.isShown && owner(it).let { a -> a == null || a === stack.lastOrNull()?.get() } }
    }

    /** The activity a window belongs to: the windows of activities below the top one are hidden. */
    private fun owner(view: View): Activity? {
        stack.firstOrNull { it.get().window.decorView === view }?.let { return it.get() }
        var context = view.context
        while (context is android.content.ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    private fun all(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(all(view.getChildAt(i)))
    }

    /** Shown and on the screen (not a pager's page out of sight). */
    private fun shows(view: View) = view.isShown && view.getGlobalVisibleRect(android.graphics.Rect())

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID || view.id ushr 24 == 0) null
        else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /** Finds a shown view by its id name, or by the text it shows, in the top window first. */
    fun find(target: String): View? {
        // "ID#N": the N-th shown view with that id (a cell of a list or grid).
        Regex("(\\w+)#(\\d+)").matchEntire(target)?.destructured?.let { (name, n) ->
            return roots().asReversed().flatMap { all(it).filter { v -> shows(v) && idName(v) == name }.toList() }.getOrNull(n.toInt() - 1)
        }
        for (root in roots().asReversed()) {
            val views = all(root).filter { it.isShown }.sortedBy { !shows(it) }
            views.firstOrNull { idName(it) == target }?.let { return it }
            views.firstOrNull { it is TextView && it.text?.toString()?.trim() == target }?.let { return it }
        }
        return null
    }

    fun tap(target: String) {
        var view = find(target) ?: return tapLink(target)
        while (!view.isClickable && view.parent is View) {
            val parent = view.parent as View
            // A row of a ListView or GridView: the list reports the tap on that row.
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(view)
                parent.performItemClick(view, position, parent.getItemIdAtPosition(position))
                settle()
                return
            }
            view = parent
        }
        if (!view.isEnabled) error("\"$target\" is disabled")
        // The click runs without touch events, so touch listeners never see it; a finger on
        // Android sends ACTION_DOWN and ACTION_UP first, and a tap on a disabled view does nothing
        // there instead of failing as above.
        view.performClick()
        settle()
    }

    /** Taps a link (a clickable span) that shows [text] inside a longer text. */
    private fun tapLink(text: String) {
        for (root in roots().asReversed()) for (v in all(root).filter { it.isShown && it is TextView }) {
            val spanned = (v as TextView).text as? android.text.Spanned ?: continue
            spanned.getSpans(0, spanned.length, android.text.style.ClickableSpan::class.java)
                .firstOrNull { spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString().trim(' ', '.') == text }
                ?.let { it.onClick(v); settle(); return }
        }
        error("Nothing to tap named \"$text\" on ${describe()}")
    }

    /** Swipes up with a finger on the first list or page that can scroll further down (or the one named). */
    fun scroll(target: String = "") {
        val view = (if (target.isNotEmpty()) find(target) else null) ?: roots().asReversed().asSequence()
            .flatMap { all(it).filter { v -> shows(v) && v.canScrollVertically(1) } }.firstOrNull()
            ?: error("Nothing to scroll on ${describe()}")
        swipe(view, view.height * 5 / 6f, view.height / 6f)
    }

    /** Pulls the named view down with a finger, as for pull-to-refresh. */
    fun pull(target: String) {
        val view = find(target) ?: error("Nothing to pull named \"$target\" on ${describe()}")
        swipe(view, 10f, 10f + view.height * 2 / 3f)
    }

    /** A finger moves over [view] from y [from] to [to] (its own coordinates); the window gets the touches. */
    private fun swipe(view: View, from: Float, to: Float) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, dt: Long, y: Float) =
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, at[1] + y, 0))
        touch(MotionEvent.ACTION_DOWN, 0, from)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, i * 30L, from + (to - from) * i / 10)
        touch(MotionEvent.ACTION_UP, 330, to)
        settle()
    }

    fun type(target: String, text: String) {
        val view = find(target) as? EditText ?: error("No field \"$target\" on ${describe()}")
        view.requestFocus()
        // The whole text is set at once, with no key events or input-method composition, unlike
        // typing on Android.
        view.setText(text)
        settle()
    }

    fun back() {
        val dialogOnTop = roots().lastOrNull()?.let { root -> stack.none { it.get().window.decorView === root } } == true
        if (dialogOnTop) roots().last().dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)).also {
            roots().lastOrNull()?.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK))
        } else current.onBackPressed()
        settle()
    }

    /** The system's permission dialog the top screen waits on (the app asked for the permissions it names). */
    private fun permissionRequest() = outside.lastOrNull {
        it.second.action == "android.content.pm.action.REQUEST_PERMISSIONS" && it.first?.get() === stack.lastOrNull()?.get()
    }

    private fun asked(request: Triple<ActivityController<out Activity>?, Intent, Int?>) =
        request.second.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").orEmpty()

    /** Grants [permissions]; a permission dialog that waits is answered as its Allow does. */
    fun grant(vararg permissions: String) = answerPermissions(true, permissions)

    /** Denies [permissions]; a permission dialog that waits is answered as its Deny does. */
    fun deny(vararg permissions: String) = answerPermissions(false, permissions)

    private fun answerPermissions(allow: Boolean, permissions: Array<out String>) {
        val request = permissionRequest()
        val asked = request?.let(::asked).orEmpty()
        // Grants or denies the named permissions together with all the waiting dialog asked for,
        // even with no dialog open, and every asked permission gets the same answer; on Android
        // runtime permissions change only through the dialog, where each one is answered.
        val all = (permissions.toList() + asked).toTypedArray()
        if (allow) shadowOf(app).grantPermissions(*all) else shadowOf(app).denyPermissions(*all)
        request ?: return
        // The dialog hands its answer back as the result of the system's request; the app's own callback runs.
        outside.remove(request)
        val results = IntArray(asked.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(request.first!!.get()).receiveResult(request.second, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
        settle()
    }

    /** The device's position, as the GPS would report it. */
    fun location(latitude: Double, longitude: Double) {
        val manager = app.getSystemService(LocationManager::class.java)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(manager).setProviderEnabled(provider, true)
            shadowOf(manager).simulateLocation(Location(provider).apply {
                this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        settle()
    }

    /**
     * The camera sees a picture: an image [picture] file, or `qr:TEXT` for a printed QR code of TEXT.
     * The shown camera preview (a view that decodes pictures, decodeQRCode(Bitmap)) gets it as a frame.
     */
    fun scan(picture: String) {
        val bitmap = if (picture.startsWith("qr:")) {
            val m = QRCodeWriter().encode(picture.substring(3), BarcodeFormat.QR_CODE, 300, 300)
            Bitmap.createBitmap(IntArray(300 * 300) { if (m[it % 300, it / 300]) Color.BLACK else Color.WHITE }, 300, 300, Bitmap.Config.ARGB_8888)
        } else BitmapFactory.decodeFile(File(picture).absolutePath) ?: error("No picture in $picture")
        val preview = roots().asReversed().flatMap { all(it).filter { v -> v.isShown }.toList() }
            .firstOrNull { v -> v.javaClass.methods.any { it.name == "decodeQRCode" } } ?: error("No camera preview on ${describe()}")
        // The picture goes to decodeQRCode once; a real camera keeps sending preview frames.
        preview.javaClass.getMethod("decodeQRCode", Bitmap::class.java).invoke(preview, bitmap)
        settle()
    }

    /** Answers the last request the app sent outside itself (a picker, the camera) with [data]. */
    fun answer(data: Intent?, resultCode: Int = Activity.RESULT_OK) {
        val request = outside.lastOrNull { it.third != null } ?: error("Nothing waits for an answer")
        outside.remove(request)
        shadowOf(request.first!!.get()).receiveResult(request.second, resultCode, data)
        settle()
    }

    /** Answers the picker with [file], or the camera by taking [file] into the place the app named (EXTRA_OUTPUT). */
    fun pick(file: File) {
        val output = outside.lastOrNull { it.third != null }?.second?.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)
            ?: return answer(Intent().setData(Uri.fromFile(file)))
        app.contentResolver.openOutputStream(output)!!.use { it.write(file.readBytes()) }
        answer(null)
    }

    fun describe(): String = stack.lastOrNull()?.get()?.javaClass?.simpleName ?: "(no activity)"

    /** The texts shown now, in every window, top window last. */
    fun texts(): List<String> = roots().flatMap { root ->
        all(root).filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }.filter { it.isNotBlank() }.toList()
    }



    /** Prints the screen (activity, shown texts with their view ids) and saves a PNG of it. */
    fun screen(title: String = "") {
        if (stack.isEmpty()) return
        val sb = StringBuilder("=== ${describe()} $title\n")
        for (root in roots()) {
            for (v in all(root).filter { shows(it) }) {
                val id = idName(v)
                val text = (v as? TextView)?.let { t -> t.text?.toString()?.takeIf { it.isNotBlank() } ?: t.hint?.let { "[hint] $it" } }
                if (id != null || text != null) sb.append("  ${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { ": \"${it.replace('\n', ' ')}\"" } ?: ""}\n")
            }
        }
        permissionRequest()?.let { sb.append("  (the system asks for ${asked(it).joinToString { p -> p.substringAfterLast('.') }}: grant or deny)\n") }
        ShadowToast.getLatestToast()?.takeIf { it !== lastToast }?.let { toast ->
            lastToast = toast
            fun text(v: View?): String? = (v as? TextView)?.text?.toString()
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { text(g.getChildAt(it)) } }
            sb.append("  (toast) ${text(toast.view) ?: ShadowToast.getTextOfLatestToast()}\n")
        }
        if (!quiet) print(sb)
        screensDir?.let { dir ->
            dir.mkdirs()
            val root = current.window.decorView
            if (root.width > 0 && root.height > 0) {
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                for (window in roots()) window.draw(canvas)
                val file = File(dir, "%02d-%s.png".format(++shots, describe()))
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                if (!quiet) println("  (saved ${file.path})")
            }
        }
    }

    private var lastToast: android.widget.Toast? = null

    private fun log(s: String) { if (!quiet) println(s) }

    /**
     * Runs steps separated by ';' or new lines: `tap ID|ID#N|TEXT`, `type ID TEXT`, `back`, `wait MS`,
     * `screen`, `scroll [ID]`, `pull ID` (pull to refresh), `hold ID|TEXT` (long press),
     * `grant [PERMISSION…]`, `deny [PERMISSION…]` (also answer the system's permission dialog),
     * `location LAT LON`, `pick FILE` (answers a picker with that file),
     * `scan FILE|qr:TEXT` (the camera sees that picture), `close`, `open [URI]`, `notify JSON`.
     */
    fun run(steps: String, read: (() -> String?)? = null) {
        val lines = if (steps.trim() == "-") generateSequence { print("step> "); read?.invoke() }
        else steps.split(';', '\n').asSequence()
        for (raw in lines) {
            val line = raw.trim()
            if (line.isEmpty()) continue
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "").trim()
            log("> $line")
            try {
                when (word) {
                    "tap" -> tap(rest)
                    "type" -> type(rest.substringBefore(' '), rest.substringAfter(' ', ""))
                    "back" -> back()
                    "scroll" -> scroll(rest)
                    "pull" -> pull(rest)
                    "hold" -> (find(rest) ?: error("Nothing to hold named \"$rest\" on ${describe()}")).performLongClick().also { settle() }
                    "wait" -> waitMs(rest.toLong())
                    "screen" -> {}
                    "grant", "deny" -> rest.split(' ').filter { it.isNotEmpty() }.map { if ('.' in it) it else "android.permission.$it" }
                        .toTypedArray().let { if (word == "grant") grant(*it) else deny(*it) }
                    "location" -> rest.split(' ').let { location(it[0].toDouble(), it[1].toDouble()) }
                    "scan" -> scan(rest)
                    "pick" -> pick(File(rest).absoluteFile)
                    "close" -> close()
                    "open" -> launch(rest.takeIf { it.isNotEmpty() }?.let(Uri::parse))
                    "notify" -> notify(rest)
                    "quit", "exit" -> return
                    else -> log("unknown step: $line")
                }
            } catch (e: Exception) {
                log("step failed: ${e.message}")
            }
            waitMs(300)
            screen()
        }
    }
}
