/*
 * Parcelable photo record pairing an image with its date, an optional location name and an
 * optional local file. The file helpers return false when no file is set, and getDetailsSpannable
 * builds display text from the date and location.
 */
package com.telrenia.module.fancammodule.types

import android.graphics.Typeface
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

import com.telrenia.module.ptcore.models.PTImage

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PTPhoto(
    val image: PTImage,
    val date: Date,
    val locationName: String?,
    val localFile: File?
): Parcelable {

    /**
     * Skipped when parcelling, so each new instance builds it again with the current default
     * locale.
     */
    @IgnoredOnParcel
    private val formatter = SimpleDateFormat("hh:mma, MMM d, yyyy", Locale.getDefault())

    fun deleteFile(): Boolean {
        // Returns the result of File.delete.
        return if (localFile != null) localFile.delete() else false
    }

    internal fun getDetailsSpannable(): Spannable {
        val dateString = formatter.format(date)
        return if (locationName != null) {
            val boldSpan = StyleSpan(Typeface.BOLD)
            val span = SpannableString("$dateString @ $locationName")
            // The bold span starts two characters after the date ends. For a 19-character date, it
            // starts at index 21, the space before the location, and runs to the end.
            span.setSpan(boldSpan, dateString.length + 2, span.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            span
        } else SpannableString(dateString)
    }

    fun hasFile(): Boolean {
        return if (localFile != null) localFile.exists() else false
    }
}
