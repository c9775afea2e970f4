/*
 * Runs a whole app start inside a Robolectric test. It points system properties at StubServer,
 * creates the manifest's content providers and installs PlayServicesStandIn and StandInCameraView.
 * It then builds the launcher activity through setup and idles the main looper. The outcome is
 * read by eye, from a printed, indented view tree and a PNG drawing of the decor view. main runs
 * the test through JUnitCore and turns its result into the process exit code.
 */
package com.allevan.android.goevent

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allevan.android.goevent.goframework.PlayServicesStandIn
import com.allevan.android.goevent.goframework.ShadowPlayServicesAvailability
import com.otaliastudios.cameraview.StandInCameraView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Starts the app as a user does: the stand-in server, then the manifest's launcher activity under Robolectric;
 * prints the screen's view tree once the start-up sequence has run, and writes it to target/app-screen.png.
 * Not a *Test class, so surefire leaves it alone; run it with: mvn -q test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPlayServicesAvailability::class])
class AppLauncher {
    @Test
    fun launch() {
        println("stand-in server at ${StubServer.start()}")
        // Set before any activity is built, so code that reads these properties at start-up gets
        // the StubServer URLs. The endpoint has /api/ appended.
        System.setProperty("pt.endpoint", StubServer.baseUrl + "/api/")
        System.setProperty("goevent.server", StubServer.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        // Done before the activity starts, so the providers exist as they would after a real
        // process start.
        installProviders(app)
        PlayServicesStandIn.install(app)
        StandInCameraView.install(app)
        // The activity is found through the manifest's MAIN/LAUNCHER entry rather than by name,
        // and the run fails with an error if none is declared.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        // setup() takes the activity through create, start, post-create, resume and visible.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        // Runs the main-looper tasks due within 10 seconds on the paused clock, so delayed
        // start-up work posted there has run before the tree is dumped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        println("launched ${cls.name}")
        val root = controller.get().window.decorView
        dump(root, "")
        // coerceAtLeast(1) keeps createBitmap from throwing when the decor view has not been laid
        // out and its size is zero.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and outputStream fails if no target
        // folder exists there.
        File("target/app-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        controller.pause().stop().destroy()
        StubServer.stop()
    }

    /**
     * Prints one line per view, indented two more spaces per level: the class name, #entry name
     * when the id resolves, quoted text for a TextView and a gone or invisible mark. A TextView
     * with id title reads TextView #title "Hello".
     */
    private fun dump(v: View, indent: String) {
        // An id that is not a resource makes getResourceEntryName throw, and runCatching turns
        // that into no id.
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val visibility = when (v.visibility) { View.GONE -> " (gone)"; View.INVISIBLE -> " (invisible)"; else -> "" }
        println("$indent${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text$visibility")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }

    companion object {
        /** Creates the manifest's content providers, as Android does at process start (Robolectric creates them on first use). */
        @JvmStatic
        fun installProviders(app: Application) {
            // providers is null when the manifest declares none, and then nothing is created.
            // GET_META_DATA makes each ProviderInfo passed to create carry its meta-data.
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
                .providers?.forEach {
                    @Suppress("UNCHECKED_CAST")
                    Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
                }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the class as a JUnit test, so the Robolectric runner sets up the environment.
            // Each failure's trace is printed, and the exit code is 0 only when the run succeeded.
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
