/*
 * Checks the check-in module against the stub server, a test WorkManager and the shared module
 * test environment. Each test starts the environment in setUp, which gives the base URL for the
 * check-in template, and stops the stub server afterwards. A deeplink or the hub builds the
 * check-in screen; the screen loads its template into the views and reports taps and dismissals to
 * the host. A check-in is sent by a WorkManager job that stays ENQUEUED until the test driver
 * marks its constraints met. The tests also cover the auto-dismiss timer and a preload that
 * fetches art without checking in.
 */
package com.telrenia.module.ptcheckin

import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.telrenia.module.ptbadges.PTModulesTestEnv
import com.telrenia.module.ptbadges.PTModulesTestEnv.media
import com.telrenia.module.ptbadges.PTModulesTestEnv.waitFor
import com.telrenia.module.ptcheckin.api.CheckInRepository
import com.telrenia.module.ptcheckin.api.CheckInWorker
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.PTRemoteTemplateFetcher
import com.telrenia.module.ptcore.deeplinking.PTDeeplinkHandler
import com.telrenia.module.ptcore.models.PTImage
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import stubserver.checkIns

@RunWith(RobolectricTestRunner::class)
class PTCheckInTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var fetcher: PTRemoteTemplateFetcher
    private val green = PTImage.Color(Color.parseColor("#43A047"))
    private val dark = PTImage.Color(Color.parseColor("#263238"))

    @Before
    fun setUp() {
        // PTModulesTestEnv.start() returns the stub server's base URL, so every test's template is
        // fetched from the stub's checkin.json.
        fetcher = PTRemoteTemplateFetcher(PTModulesTestEnv.start() + "/badges/templates/checkin.json")
        // SynchronousExecutor runs released work on the calling thread. This must run before
        // anything enqueues check-in work, or getInstance would find no test WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @After
    fun tearDown() = StubServer.stop()

    /**
     * WorkManager tags each request with its worker's class name by default, so this finds every
     * check-in request whatever its state.
     */
    private fun checkInWork() = WorkManager.getInstance(ctx).getWorkInfosByTag(CheckInWorker::class.java.name).get()

    /**
     * Releases the single queued check-in job and blocks until it reaches a finished state.
     * single() fails the test if there is no request or more than one.
     */
    private fun runCheckInWork(): WorkInfo {
        val id = checkInWork().single().id
        // setAllConstraintsMet is the only thing that lets the job start, so work stays ENQUEUED
        // until this call.
        WorkManagerTestInitHelper.getTestDriver(ctx)!!.setAllConstraintsMet(id)
        waitFor("check-in work") { WorkManager.getInstance(ctx).getWorkInfoById(id).get()!!.state.isFinished }
        return WorkManager.getInstance(ctx).getWorkInfoById(id).get()!!
    }

    /**
     * The title only shows this text once the template has been applied, so this tells whether the
     * screen has finished loading.
     */
    private fun loaded(f: androidx.fragment.app.Fragment) = f.requireView().findViewById<TextView>(R.id.title).text == "You're checked in!"

    @Test
    fun deeplinkShowsTheCheckInAndATapDismissesIt() {
        val host = PTModulesTestEnv.host()
        // The link names the module but has no platformEventId.
        val link = Uri.parse("https://app.example/checkin/cfg-1?platformModuleId=expo-hall")
        val f = host.show(PTDeeplinkHandler(listOf(PTCheckInFactory(true, fetcher))).getFragmentOrThrow(link))
        waitFor("check-in screen") { loaded(f) }
        val view = f.requireView()
        assertEquals("Enjoy the show", view.findViewById<TextView>(R.id.subtitle).text)
        assertEquals(Color.WHITE, view.findViewById<TextView>(R.id.title).currentTextColor)
        assertEquals(listOf(green), media.loadedInto(view.findViewById(R.id.img)))
        assertEquals(listOf(dark), media.loadedInto(view.findViewById(R.id.bg)))
        // Showing the screen has enqueued one check-in, and it is still waiting because no
        // constraint has been released.
        assertEquals(WorkInfo.State.ENQUEUED, checkInWork().single().state)

        // An hour of idle time with nothing reported shows that this screen has no auto-dismiss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        assertEquals(emptyList<String>(), host.told)
        view.performClick()
        // One tap reports "tapped" and then "dismiss", in that order.
        assertEquals(listOf("tapped", "dismiss"), host.told)
    }

    @Test
    fun theEnqueuedCheckInIsSentOnceConnected() {
        // Calling the repository directly enqueues the same job that the screen does.
        runBlocking { CheckInRepository(ctx, PTCore.core.getApiForEvent()).getCheckIn("expo-hall", true, null) }
        assertEquals(WorkInfo.State.SUCCEEDED, runCheckInWork().state)
        // The stub records each accepted check-in as a (QR, module) pair, so one entry means
        // exactly one POST got through.
        assertEquals(listOf("QR-1001" to "expo-hall"), checkIns)
        assertEquals("POST", StubServer.received.last().method)
    }

    @Test
    fun aRefusedCheckInFailsWithoutRetry() {
        // The stub refuses the "nowhere" module. The job must end FAILED and not stay queued for a
        // retry, and nothing may be recorded.
        runBlocking { CheckInRepository(ctx, PTCore.core.getApiForEvent()).getCheckIn("nowhere", true, null) }
        assertEquals(WorkInfo.State.FAILED, runCheckInWork().state)
        assertTrue(checkIns.isEmpty())
    }

    @Test
    fun autoDismissCountsFromTheLatestShowingOfTheScreen() {
        val host = PTModulesTestEnv.host()
        // The auto-dismiss delay is 3000 ms.
        val f = host.show(PTCore.hub().checkInFragment("expo-hall", 3000, false, fetcher))
        waitFor("check-in screen") { loaded(f) }
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(2000))
        // the screen is shown again (view re-created): the earlier dismissal is cancelled
        host.supportFragmentManager.beginTransaction().detach(f).commitNow()
        // Re-attaching re-creates the view, and the 3000 ms count restarts from here.
        host.supportFragmentManager.beginTransaction().attach(f).commitNow()
        waitFor("check-in screen again") { loaded(f) }
        // This makes 4000 ms since the first showing but only 2000 ms since the latest one, so no
        // dismissal may have fired yet.
        looper.idleFor(Duration.ofMillis(2000))
        f.requireView().performClick()
        // With this flow a tap reports only "tapped" and does not dismiss.
        assertEquals(listOf("tapped"), host.told)
        looper.idleFor(Duration.ofMillis(1100))
        // 2000 + 1100 = 3100 ms since the latest showing, which is past the 3000 ms delay, so the
        // dismissal arrives now.
        assertEquals(listOf("tapped", "dismiss"), host.told)
        looper.idleFor(Duration.ofSeconds(10))
        // Ten more seconds bring no second "dismiss", which shows the timer from the first showing
        // was cancelled.
        assertEquals(listOf("tapped", "dismiss"), host.told)
    }

    @Test
    fun preloadLoadsTheTemplateAndDefaultArtWithoutCheckingIn() = runBlocking {
        PTCheckInPreload("expo-hall", fetcher).run()
        // Preload loads the template's two colours and then two more default images, in this
        // order.
        assertEquals(listOf(green, dark, PTImage.Color(Color.RED), PTImage.Color(Color.GRAY)), media.preloaded)
        // Preloading must not enqueue a check-in.
        assertTrue(checkInWork().isEmpty())
    }
}
