/*
 * Shared setup for the PT module tests. PTModulesTestEnv.start launches StubServer, starts PTCore
 * with a fixed device id and a RecordingMediaLoader, and stores the attendee's QR code in the core
 * cache. PTModulesTestHost is the activity the screens are added to, and it records listener
 * callbacks as strings. RecordingMediaLoader lets tests read which image went to which view.
 */
package com.telrenia.module.ptbadges

import android.graphics.BitmapFactory
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.telrenia.module.ptcheckin.ICheckInListener
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.id.PTDeviceIdProvider
import com.telrenia.module.ptcore.media.HybridMediaLoader
import com.telrenia.module.ptcore.media.PTMediaLoader
import com.telrenia.module.ptcore.media.PTMediaTarget
import com.telrenia.module.ptcore.media.PTMediaView
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTMedia
import com.telrenia.module.scantowin.IScanToWinListener
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The app's screen host: tells what the PT screens report. */
class PTModulesTestHost : FragmentActivity(), ICheckInListener, IScanToWinListener {
    /**
     * Tags are added in call order; a null message in onWon is written as won:null.
     */
    val told = mutableListOf<String>()
    override fun onCheckInScreenTapped() { told += "tapped" }
    override fun onCheckInDismiss() { told += "dismiss" }
    override fun onScanToWinDismiss() { told += "s2wDismiss" }
    override fun onWon(msg: String?) { told += "won:$msg" }

    /**
     * commitNow makes the fragment's view exist by the time show returns.
     */
    fun <F : Fragment> show(f: F) = f.also { supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
}

/** Keeps what each view and preload was given; the app's own loader draws them. */
class RecordingMediaLoader(private val real: HybridMediaLoader) : PTMediaLoader by real {
    val loaded = mutableListOf<Pair<Any, PTImage?>>()
    val preloaded = mutableListOf<PTImage?>()
    /**
     * Records the view for Into targets and the target itself otherwise, so loadedInto can match
     * on the view.
     */
    override fun load(image: PTImage, target: PTMediaTarget, options: BitmapFactory.Options?) =
        real.load(image, target, options).also { loaded += ((target as? PTMediaTarget.Into)?.view ?: target) to image }
    override fun load(media: PTMedia, view: PTMediaView) { loaded += view to media.img; real.load(media, view) }
    /**
     * This only records and never calls real.preload, so nothing is downloaded through this
     * loader.
     */
    override suspend fun preload(media: PTMedia) { preloaded += media.img }
    /**
     * Matches by identity, so only the exact same view object counts.
     */
    fun loadedInto(view: Any) = loaded.filter { it.first === view }.map { it.second }
}

object PTModulesTestEnv {
    /**
     * start() replaces it, so tests always read the loader of the current core.
     */
    lateinit var media: RecordingMediaLoader

    /** PTCore as the app starts it, pointed at the stand-in server, with the attendee's QR code stored. */
    fun start(qr: String = "QR-1001"): String {
        val ctx = RuntimeEnvironment.getApplication()
        val base = StubServer.start()
        media = RecordingMediaLoader(HybridMediaLoader(ctx))
        PTCore.init(ctx, "brand-1", "app-1", "$base/api/", "ev-1", mediaLoader = media,
            deviceIdProvider = object : PTDeviceIdProvider { override suspend fun getDeviceId() = "device-1" })
        runBlocking { PTCore.core.cache.storeString("qr_ev-1", qr) }
        return base
    }

    fun host(): PTModulesTestHost = Robolectric.buildActivity(PTModulesTestHost::class.java).setup().get()

    /**
     * Up to 400 rounds of idling plus a 10 ms sleep, about four seconds in all, before failing
     * with the label.
     */
    fun waitFor(what: String, cond: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }
}
