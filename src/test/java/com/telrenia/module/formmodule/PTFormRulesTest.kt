/*
 * Checks the form rules without a screen. PTFormRequiredFieldValidator must return non-null for a
 * required item that has no answer of its kind, and null otherwise. PTForm.getAnswersJson must
 * turn the answered items into a flat JSON object of strings. Answers are fed in through each
 * item's watcher, listener or setter.
 */
package com.telrenia.module.formmodule

import com.telrenia.module.formmodule.form.PTFormRequiredFieldValidator
import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.formmodule.form.types.PTFormItem
import com.telrenia.module.formmodule.form.types.PTFormItemValue
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PTFormRulesTest {
    private val validator = PTFormRequiredFieldValidator()

    @Test
    fun requiredFieldsNeedAnAnswerOfTheirKind() {
        val text = PTFormItem.Text("t", "T", true, PTFormItem.Text.Type.GENERIC_TEXT)
        val date = PTFormItem.Date("d", "D", true, true)
        val multi = PTFormItem.Multi("m", "M", true, linkedSetOf("A", "B"), false)
        val drop = PTFormItem.Dropdown("o", "O", true, linkedSetOf("X"))
        val scale = PTFormItem.Scale("s", "S", true, 1, 5)
        // Every item is required and unanswered, so each must fail; the id is the assertion
        // message that names the failing item.
        listOf(text, date, multi, drop, scale).forEach { assertNotNull(it.id, validator.validate(it)) }

        // Text made only of spaces still counts as no answer.
        text.watcher.afterTextChanged(android.text.SpannableStringBuilder("  "))
        assertNotNull(validator.validate(text))
        text.watcher.afterTextChanged(android.text.SpannableStringBuilder("hi"))
        date.setDate("2024-05-01")
        multi.listener("A", true)
        drop.listener("X")
        // Scale index 0 counts as an answer, so zero is not treated as empty.
        scale.listener(0)
        listOf(text, date, multi, drop, scale).forEach { assertNull(it.id, validator.validate(it)) }

        // Unchecking the only chosen option, or clearing the dropdown with null, brings the error
        // back.
        multi.listener("A", false)
        drop.listener(null)
        assertNotNull(validator.validate(multi))
        assertNotNull(validator.validate(drop))
        assertNull(validator.validate(PTFormItem.Section("h", "Header", true)))
        assertNull(validator.validate(PTFormItem.Text("n", "N", false, PTFormItem.Text.Type.NUMBER)))
    }

    @Test
    fun answersJsonHoldsEachAnsweredItemAsText() {
        val single = PTFormItem.Multi("one", "One", false, linkedSetOf("A", "B"), true)
        val many = PTFormItem.Multi("many", "Many", false, linkedSetOf("A", "B", "C"), false)
        val scale = PTFormItem.Scale("rate", "Rate", false, 1, 5)
        // single has its one-choice flag on, so picking B replaces A, while many keeps C and A in
        // the order they were picked.
        single.listener("A", true); single.listener("B", true)
        many.listener("C", true); many.listener("A", true)
        // Index 3 is written out as 4, which is the index plus the scale's minimum of 1.
        scale.listener(3)
        // optin counts as answered through its initial value alone, while skipped has no answer
        // and is left out, as is the section.
        val form = PTForm("f", listOf(PTFormItem.Section("h", "Header", false), single, many, scale,
            PTFormItem.Multi("optin", "News", false, setOf("Send me news"), false, PTFormItemValue.Multi("Send me news")),
            PTFormItem.Text("skipped", "Skipped", false, PTFormItem.Text.Type.GENERIC_TEXT)))
        val json = JSONObject(form.getAnswersJson())
        assertEquals(mapOf("one" to "B", "many" to "C,A", "rate" to "4", "optin" to "Send me news"),
            json.keys().asSequence().associateWith { json.getString(it) })
    }
}
