/*
 * A parcelable form whose items can gather their values into an id-keyed map or a JSON string.
 */
package com.telrenia.module.formmodule.form.types

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import org.json.JSONObject

@Parcelize
data class PTForm (val id: String,
                   val formItems: List<PTFormItem>) : Parcelable {
    fun getAnswers(): Map<String, String> {
        val answers = HashMap<String, String>()
        formItems.forEach {
            // Items whose getValueStr returns null are left out, and when two items share an id
            // the later value wins.
            it.getValueStr()?.let { value ->
                answers[it.id] = value
            }
        }
        return answers
    }

    fun getAnswersJson(): String = JSONObject(getAnswers()).toString()
}
