/*
 * Tests the survey module against the stub server and a test WorkManager. setUp initialises PTCore
 * with device id dev-1 and stores the QR code for ev-1, and openSurvey builds the survey fragment
 * from a deeplink whose platformModuleId is ps-1. The survey definition comes from the API, with
 * the event, OS, device and QR code sent along. Submitting calls onCompleted at once and enqueues
 * a PTSurveyWorker that posts the answers and then sets the "survey_ps-1" flag. When that flag is
 * false, the server's participation list decides whether the taken screen is shown instead of the
 * form. The tests also cover activity recreation, a refused submit and preload.
 */
package com.telrenia.module.surveymodule

import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.telrenia.module.formmodule.R as FormR
import com.telrenia.module.formmodule.all
import com.telrenia.module.formmodule.form.PTFormView
import com.telrenia.module.formmodule.form.items.CaptionViewItem
import com.telrenia.module.formmodule.form.items.RadioSubItem
import com.telrenia.module.formmodule.form.types.PTFormItem
import com.telrenia.module.formmodule.texts
import com.telrenia.module.formmodule.waitUntil
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.id.PTDeviceIdProvider
import com.telrenia.module.ptcore.api.templates.fetchers.PTRemoteTemplateFetcher
import com.telrenia.module.surveymodule.survey.IPTSurveyListener
import com.telrenia.module.surveymodule.survey.PTSurveyFactory
import com.telrenia.module.surveymodule.survey.support.PTSurveyPreload
import com.telrenia.module.surveymodule.survey.support.PTSurveyWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import stubserver.surveySubmissions

class SurveyHost : FragmentActivity(), IPTSurveyListener {
    /**
     * Counts onCompleted calls; both submitting and the taken screen's button add one.
     */
    var completed = 0
    override fun onCompleted() { completed++ }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class PTSurveyTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var base: String

    @Before
    fun setUp() {
        base = StubServer.start()
        PTCore.init(ctx, "brand-1", "app-1", "$base/api/", "ev-1",
            deviceIdProvider = object : PTDeviceIdProvider { override suspend fun getDeviceId() = "dev-1" })
        // The survey request sends this QR code as a header.
        runBlocking { PTCore.core.cache.storeString("qr_ev-1", "QR-1") }
        // The test WorkManager must exist before a submit enqueues PTSurveyWorker. With
        // SynchronousExecutor the job runs once its constraints are marked met.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @After
    fun tearDown() = StubServer.stop()

    /**
     * Builds the fragment for config cfg-1 and survey ps-1, adds it to the activity content and
     * returns its view.
     */
    private fun openSurvey(host: SurveyHost): View {
        val fragment = PTSurveyFactory(PTRemoteTemplateFetcher("$base/survey/form.json"))
            .getFragment(Uri.parse("goevent://pt/survey/cfg-1?platformModuleId=ps-1"))
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    @Test
    fun surveyLoadsFromTheApiIsSubmittedByTheWorkerThenShowsAsTaken() {
        val host = Robolectric.buildActivity(SurveyHost::class.java).setup().get()
        var root = openSurvey(host)
        waitUntil { "Rate the event" in root.texts<CaptionViewItem>() }
        val get = StubServer.received.first { it.path == "/api/config/MobileApp/app-1/Survey/cfg-1" }
        // The survey id and event id go in the query string; the OS, device id and QR code go in
        // headers.
        assertEquals(listOf("ps-1", "ev-1", "Android", "dev-1", "QR-1"), listOf(get.query["eventsPlatformSurveyId"], get.query["eventId"],
            get.header("Thuzi-OS"), get.header("DeviceId"), get.header("Thuzi-QR")))
        assertEquals(listOf("Tell us how it went", "Your name", "Tickets bought", "Arrival day", "Favourite stage", "Rate the event",
            "Come again?", "Interests", "News"), root.texts<CaptionViewItem>())

        root.all<EditText>().first().setText("Ann")
        root.all<RadioSubItem>().first { it.text == "Yes" }.performClick()
        (root.all<PTFormView>().single().form!!.formItems.single { it.id == "q5" } as PTFormItem.Scale).listener(3)
        root.findViewById<Button>(FormR.id.submitBtn).performClick()
        // onCompleted runs at submit time, before the worker has sent anything.
        assertEquals(1, host.completed)

        val work = WorkManager.getInstance(ctx).getWorkInfosByTag(PTSurveyWorker::class.java.name).get().single()
        WorkManagerTestInitHelper.getTestDriver(ctx)!!.setAllConstraintsMet(work.id)
        // The job only runs after its constraints are marked met, and the test waits for it to
        // succeed.
        waitUntil { WorkManager.getInstance(ctx).getWorkInfoById(work.id).get()!!.state == WorkInfo.State.SUCCEEDED }
        val sent = surveySubmissions.single()
        assertEquals(listOf("ev-1", "dev-1", "ps-1"), listOf(sent.eventId, sent.deviceId, sent.body["EventsPlatformSurveyId"].asString))
        // The answers are posted as a JSON object keyed by question id. q8 is included even though
        // the test never touched it.
        assertEquals("""{"q1":"Ann","q5":"4","q6":"Yes","q8":"Send me news"}""", sent.body["Responses"].toString())
        // Only a successful send sets the survey's taken flag.
        assertTrue(runBlocking { PTCore.core.cache.getBoolean("survey_ps-1") })

        // Without the device's flag the server's participation list tells that it was taken
        runBlocking { PTCore.core.cache.storeBoolean("survey_ps-1", false) }
        // Every fragment is removed first so the next openSurvey shows the only survey on screen.
        host.supportFragmentManager.fragments.forEach { host.supportFragmentManager.beginTransaction().remove(it).commitNow() }
        root = openSurvey(host)
        waitUntil { root.findViewById<View>(R.id.surveyTakenContainer).visibility == View.VISIBLE }
        // With the flag false, the fragment asks the participation endpoint, which reports the
        // survey as answered.
        assertTrue(StubServer.received.any { it.path.endsWith("/Event/ev-1/Participation/RespondedToSurvey") })
        assertEquals(View.GONE, root.findViewById<View>(R.id.formContainer).visibility)
        assertEquals(listOf("Thanks!", "You already answered this survey.", "Show my pass"),
            listOf(R.id.surveyTakenTitle, R.id.surveyTakenText, R.id.surveyTakenBtn).map { root.findViewById<android.widget.TextView>(it).text.toString() })
        root.findViewById<Button>(R.id.surveyTakenBtn).performClick()
        // The taken screen's button also calls onCompleted, bringing the count to 2.
        assertEquals(2, host.completed)
    }

    @Test
    fun recreatedSurveyShowsItsOneForm() {
        val controller = Robolectric.buildActivity(SurveyHost::class.java).setup()
        openSurvey(controller.get())
        controller.recreate()
        // single() checks that recreation leaves exactly one fragment.
        val root = controller.get().supportFragmentManager.fragments.single().requireView()
        waitUntil { "Rate the event" in root.texts<CaptionViewItem>() }
        // The restored fragment shows one form, not a second one stacked on the first.
        assertEquals(1, root.all<PTFormView>().size)
    }

    @Test
    fun refusedSubmitIsRetriedAndNotMarkedTaken() {
        val worker = TestListenableWorkerBuilder<PTSurveyWorker>(ctx)
            .setInputData(workDataOf("EVENT_ID" to "ev-1", "SURVEY_ID" to "ps-1", "ANSWERS" to """{"q1":"Ann"}""")).build()
        // A refused submit returns retry instead of failure, so the job would run again later.
        assertEquals(ListenableWorker.Result.retry(), runBlocking { worker.doWork() })
        assertTrue(surveySubmissions.isEmpty())
        // The taken flag stays unset when nothing was accepted.
        assertFalse(runBlocking { PTCore.core.cache.getBoolean("survey_ps-1") })
    }

    @Test
    fun preloadFetchesTheSurveyAndTheStyleMedia() {
        runBlocking { PTSurveyPreload("cfg-1", "ps-1", PTRemoteTemplateFetcher("$base/survey/form.json")).run() }
        val paths = StubServer.received.map { it.path }
        // Preload fetches the template, the survey definition, the participation list and the
        // style's background image.
        assertTrue(paths.containsAll(listOf("/survey/form.json", "/api/config/MobileApp/app-1/Survey/cfg-1",
            "/api/services/MobileApp/app-1/Event/ev-1/Participation/RespondedToSurvey", "/pt/media/bg.png")))
    }
}
