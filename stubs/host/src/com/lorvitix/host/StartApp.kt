// Stand-in for the device and its launcher: the README's start command runs this under Robolectric.
// It starts the stand-in server, points the app at it, boots the app as Android does (the
// Application's onCreate, then the manifest's launcher activity) and takes the steps given in
// -Dsteps ("tap jumpOverAction; wait 2000", or @FILE to read steps from a file or pipe as they come).
package com.lorvitix.host

import android.net.Uri
import com.lorvitix.stub.server.StubServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class StartApp {
    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.start(Integer.getInteger("port", 0))
            System.setProperty("lorvitix.baseUrl", server.baseUrl())
            println("[host] stand-in server at ${server.baseUrl()}")
        }
    }

    @Test
    fun start() {
        val driver = AppDriver(File("target/screens").apply { deleteRecursively() })
        driver.launch(System.getProperty("link")?.takeIf { it.isNotBlank() }?.let(Uri::parse))
        driver.screen()
        driver.waitMs(2500)
        driver.screen()
        val steps = System.getProperty("steps").orEmpty()
        if (steps.startsWith("@")) {
            val reader = File(steps.substring(1)).bufferedReader()
            driver.run("-") { reader.readLine() }
        } else driver.run(steps)
    }
}
