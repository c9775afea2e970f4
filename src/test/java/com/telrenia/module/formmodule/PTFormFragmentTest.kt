/*
 * Runs the form screen end to end on a tall Robolectric screen. FormHost holds the fragment and
 * records each form it submits. The fragment takes its style from a template fetched from
 * StubServer and prefills answers from a named cache. The first test covers rendering,
 * required-field errors, submit and saving on removal, and the second checks the worker thread
 * count. waitUntil sits between steps because edits and loads settle only after the main looper
 * has run.
 */
package com.telrenia.module.formmodule

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.text.InputType
import androidx.fragment.app.FragmentActivity
import com.telrenia.module.formmodule.form.IPTFormListener
import com.telrenia.module.formmodule.form.items.CaptionViewItem
import com.telrenia.module.formmodule.form.items.DatePickerItemView
import com.telrenia.module.formmodule.form.items.DropDownItemView
import com.telrenia.module.formmodule.form.items.RadioSubItem
import com.telrenia.module.formmodule.form.items.SeekBarItemView
import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.formmodule.form.types.PTFormItem
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.PTRemoteTemplateFetcher
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer

/**
 * The tests read submitted to see whether a submit got through, and with which answers.
 */
class FormHost : FragmentActivity(), IPTFormListener {
    val submitted = mutableListOf<PTForm>()
    override fun onFormSubmitted(form: PTForm) { submitted += form }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class PTFormFragmentTest {
    @After
    fun tearDown() = StubServer.stop()

    @Test
    fun formShowsStyledItemsFromCacheValidatesAndSubmits() {
        val base = StubServer.start()
        PTCore.init(RuntimeEnvironment.getApplication(), "brand-1", "app-1", "$base/api/", "ev-1")
        val cache = PTCore.core.cacheFactory.getCacheProvider("fm")
        // This uses the same cache name "fm" that is passed to formFragment below, so the Name
        // field should open with Ann.
        runBlocking { cache.storeString("name", "Ann") }
        val form = PTForm("f1", listOf(
            PTFormItem.Section("s", "About you", false),
            PTFormItem.Text("name", "Name", true, PTFormItem.Text.Type.GENERIC_TEXT),
            PTFormItem.Text("age", "Age", true, PTFormItem.Text.Type.NUMBER),
            PTFormItem.Date("day", "Day", false, true),
            PTFormItem.Multi("stage", "Stage", true, linkedSetOf("Main", "Tent"), true),
            PTFormItem.Dropdown("food", "Food", false, linkedSetOf("Pizza", "Tacos")),
            PTFormItem.Scale("rate", "Rate", false, 1, 5, "bad", "great")))
        val host = Robolectric.buildActivity(FormHost::class.java).setup().get()
        val fragment = PTCore.hub().formFragment(form, PTRemoteTemplateFetcher("$base/survey/form.json"), "fm")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        // The scale item proves the items were built, and a layout background proves the template
        // style was applied; both must hold before the checks.
        waitUntil { root.all<SeekBarItemView>().isNotEmpty() && root.findViewById<LinearLayout>(R.id.layout).background != null }

        // Captions, inputs by kind, the template's style, the cached value
        assertEquals(listOf("About you", "Name", "Age", "Day", "Stage", "Food", "Rate"), root.texts<CaptionViewItem>())
        assertEquals(0xFF1E88E5.toInt(), root.all<CaptionViewItem>().first().currentTextColor)
        // Destructuring takes the first two EditTexts in tree order, which follow item order:
        // Name, then Age.
        val (name, age) = root.all<EditText>()
        assertEquals("Ann", name.text.toString())
        assertEquals(InputType.TYPE_CLASS_NUMBER, age.inputType)
        assertEquals("Type here", age.hint)
        assertEquals(listOf("Pick a day"), root.texts<DatePickerItemView>())
        assertEquals(listOf("Main", "Tent"), root.texts<RadioSubItem>())
        assertEquals("Choose one", root.all<DropDownItemView>().single().adapter.getItem(0))
        // The scale shows its min and max labels, plus one more TextView that is empty.
        assertEquals(listOf("bad", "great", ""), root.all<SeekBarItemView>().single().texts<android.widget.TextView>())
        val submit = root.findViewById<Button>(R.id.submitBtn)
        assertEquals("Send answers", submit.text.toString())

        // Submit with required answers missing shows their errors; an edit clears them
        val required = RuntimeEnvironment.getApplication().getString(R.string.form_required)
        submit.performClick()
        waitUntil { required in root.texts<CaptionViewItem>() }
        // There are exactly two errors: Name, Age and Stage are required, but Name is already
        // filled from the cache.
        assertEquals(2, root.texts<CaptionViewItem>().count { it == required })
        assertEquals(0xFFD50000.toInt(), root.all<CaptionViewItem>().first { it.text == required }.currentTextColor)
        // Editing only Age clears every required error, Stage's included.
        age.setText("42")
        waitUntil { required !in root.texts<CaptionViewItem>() }
        root.all<RadioSubItem>().first { it.text == "Tent" }.performClick()
        waitUntil { root.all<RadioSubItem>().first { it.text == "Tent" }.isChecked }
        // Nothing has been submitted yet because the first click failed validation.
        assertTrue(host.submitted.isEmpty())

        submit.performClick()
        // Only answered items appear, so the untouched date, dropdown and scale are left out.
        val json = JSONObject(host.submitted.single().getAnswersJson())
        assertEquals(mapOf("name" to "Ann", "age" to "42", "stage" to "Tent"), json.keys().asSequence().associateWith { json.getString(it) })

        // What is entered after the last submit is kept when the screen goes away
        name.setText("Bob")
        // Name changed after the submit, so only the save on removal can put Bob in the cache.
        host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertEquals("Bob", runBlocking { cache.getString("name") })
    }

    @Test
    fun formScreensShownAgainAndAgainKeepOneWorkerThread() {
        PTCore.init(RuntimeEnvironment.getApplication(), "brand-1", "app-1", "http://127.0.0.1:9/api/", "ev-1")
        // Counts live threads named worker; rebuilding the screen three times may add at most one.
        fun workers() = Thread.getAllStackTraces().keys.count { it.name == "worker" }
        val before = workers()
        val host = Robolectric.buildActivity(FormHost::class.java).setup().get()
        // replace tears down the previous fragment each round before the next one is shown.
        repeat(3) { host.supportFragmentManager.beginTransaction().replace(android.R.id.content, PTCore.hub().formFragment()).commitNow() }
        assertTrue(workers() - before <= 1)
    }
}
