package com.telrenia.module.formmodule.form.types

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONArray

/**
 * The value entered for a form item; save/load turn it into the string kept by PTFormCache.
 */
sealed class PTFormItemValue : Parcelable {
    abstract fun save(): String?
    abstract fun load(saved: String)

    /** A text, a date ("yyyy-MM-dd") or the chosen dropdown option. */
    @Parcelize
    data class Text(var answer: String? = null) : PTFormItemValue() {
        override fun save() = answer
        override fun load(saved: String) { answer = saved }
    }

    /** The chosen options, in the order chosen. */
    @Parcelize
    data class Multi(val answers: ArrayList<String> = arrayListOf()) : PTFormItemValue() {
        constructor(answer: String) : this(arrayListOf(answer))
        override fun save() = JSONArray(answers).toString()
        override fun load(saved: String) {
            answers.clear()
            JSONArray(saved).let { a -> (0 until a.length()).forEach { answers.add(a.getString(it)) } }
        }
    }

    /** The seek bar's progress, counted from the scale's low end; null until moved. */
    @Parcelize
    data class Scale(var scale: Int? = null) : PTFormItemValue() {
        override fun save() = scale?.toString()
        override fun load(saved: String) { scale = saved.toIntOrNull() }
    }
}
