/*
 * Lets callers hold either literal text or a string resource id as one parcelable type and read it
 * the same way; toPTText wraps a String as Str.
 */
package com.telrenia.module.ptcore.models

import android.os.Parcelable
import androidx.annotation.StringRes
import com.telrenia.module.ptcore.PTCore
import kotlinx.android.parcel.Parcelize

/**
 * A text given as is or as a string resource, read when shown.
 */
sealed class PTText : Parcelable {
    abstract val text: CharSequence

    @Parcelize
    class Str(val str: String) : PTText() {
        override val text: CharSequence get() = str
    }

    @Parcelize
    class Res(@StringRes val id: Int) : PTText() {
        /**
         * Looked up on every read and never cached, so PTCore.core must be ready whenever text is
         * read.
         */
        override val text: CharSequence get() = PTCore.core.context.getText(id)
    }

    companion object {
        @JvmField
        val EMPTY: PTText = Str("")
    }
}

fun String.toPTText(): PTText = PTText.Str(this)
