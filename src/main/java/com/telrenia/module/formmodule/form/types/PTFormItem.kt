/*
 * Form fields as a sealed set of parcelable types, each pairing an id, a title and a required flag
 * with a mutable value object. The views call each item's listener or watcher, which writes the
 * value and then calls changed, which forwards to updateListener. PTFormCache saves and loads the
 * values by id, and getValueStr gives the answer that the required check reads.
 */
package com.telrenia.module.formmodule.form.types

import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import com.telrenia.module.formmodule.form.UpdateListener
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * One field of a form: its caption (title), whether it must be answered, and its value.
 */
sealed class PTFormItem : Parcelable {
    /**
     * The key under which PTFormCache keeps this item's value.
     */
    abstract val id: String
    abstract val title: String
    abstract val required: Boolean
    /**
     * Null only for Section, which has no answer.
     */
    abstract val formItemValue: PTFormItemValue?

    /** Told of every change of the value (the form's controller). */
    @IgnoredOnParcel
    var updateListener: UpdateListener? = null

    /** The answer as sent, null when the item has none. */
    open fun getValueStr(): String? = when (val v = formItemValue) {
        is PTFormItemValue.Text -> v.answer?.takeIf { it.isNotBlank() }
        is PTFormItemValue.Multi -> v.answers.takeIf { it.isNotEmpty() }?.joinToString(",")
        else -> null
    }

    /**
     * Does nothing while no updateListener is set. updateListener is not parcelled, so an item
     * rebuilt from a parcel reports nothing until it is set again.
     */
    protected fun changed(throttle: Boolean = false) = updateListener?.onDataUpdated(throttle)

    @Parcelize
    data class Section(override val id: String, override val title: String, override val required: Boolean) : PTFormItem() {
        // A section is a heading with no value, so its getValueStr is null and the required check
        // skips it.
        @IgnoredOnParcel
        override val formItemValue: PTFormItemValue? = null
    }

    @Parcelize
    data class Text(override val id: String, override val title: String, override val required: Boolean, val type: Type,
                    override val formItemValue: PTFormItemValue.Text = PTFormItemValue.Text()) : PTFormItem() {
        enum class Type { GENERIC_TEXT, NUMBER }

        @IgnoredOnParcel
        val watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Stops when the text equals the stored answer, with null counted as empty, so a
                // repeated call sends no update.
                if (s?.toString() == formItemValue.answer.orEmpty()) return
                formItemValue.answer = s?.toString()
                // throttle marks this as a typing change, which asks for a later rebuild.
                changed(throttle = true)
            }
        }
    }

    /** dateOnly: the answer is a day ("yyyy-MM-dd"). */
    @Parcelize
    data class Date(override val id: String, override val title: String, override val required: Boolean, val dateOnly: Boolean,
                    override val formItemValue: PTFormItemValue.Text = PTFormItemValue.Text()) : PTFormItem() {
        fun setDate(date: String) {
            formItemValue.answer = date
            // Not throttled, so a picked day is reported at once.
            changed()
        }
    }

    /**
     * For example, a single-select item with answers [A] becomes [B] when B is ticked; a
     * multi-select item with [A, B] becomes [B] when A is unticked.
     */
    @Parcelize
    data class Multi(override val id: String, override val title: String, override val required: Boolean,
                     val options: Set<String>, val singleSelect: Boolean,
                     override val formItemValue: PTFormItemValue.Multi = PTFormItemValue.Multi()) : PTFormItem() {
        /** (option, checked): a single-select item keeps only the last option checked. */
        @IgnoredOnParcel
        val listener: (String, Boolean) -> Unit = { option, checked ->
            if (singleSelect) formItemValue.answers.clear()
            formItemValue.answers.remove(option)
            if (checked) formItemValue.answers.add(option)
            changed()
        }
    }

    @Parcelize
    data class Dropdown(override val id: String, override val title: String, override val required: Boolean,
                        val options: LinkedHashSet<String>,
                        override val formItemValue: PTFormItemValue.Text = PTFormItemValue.Text()) : PTFormItem() {
        /** The chosen option, null for the prompt. */
        @IgnoredOnParcel
        val listener: (String?) -> Unit = { option ->
            if (option != formItemValue.answer) {
                formItemValue.answer = option
                changed()
            }
        }
    }

    /** A scale from low to high; the value kept is the progress from low. */
    @Parcelize
    data class Scale(override val id: String, override val title: String, override val required: Boolean, val low: Int, val high: Int,
                     val lowCaption: String? = low.toString(), val highCaption: String? = high.toString(),
                     override val formItemValue: PTFormItemValue.Scale = PTFormItemValue.Scale()) : PTFormItem() {
        /**
         * A progress equal to the stored one is ignored, so repeated reports of the same step
         * notify only once.
         */
        @IgnoredOnParcel
        val listener: (Int) -> Unit = { progress ->
            if (progress != formItemValue.scale) {
                formItemValue.scale = progress
                changed()
            }
        }

        /**
         * The stored progress is offset by low, so low 1 with progress 4 gives "5"; with no
         * progress yet the result is null, so a required scale fails the check until it is moved.
         */
        override fun getValueStr(): String? = formItemValue.scale?.let { (low + it).toString() }
    }
}
