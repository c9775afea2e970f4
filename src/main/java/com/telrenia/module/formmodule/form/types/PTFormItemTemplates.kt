package com.telrenia.module.formmodule.form.types

import android.os.Parcelable
import androidx.annotation.ColorInt
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTTextStyle
import kotlinx.android.parcel.Parcelize

// The style of each kind of form item, made by PTFormLoader from the template.

/** captionText styles every item's title; input styles the typed text (its text is the hint). */
@Parcelize
class PTTextItemTemplate(val captionText: PTTextStyle?, val input: PTTextStyle?, @ColorInt val cursorColor: Int?, val bg: PTImage?) : Parcelable

@Parcelize
class PTDatePickerTemplate(val prompt: PTTextStyle?, val selection: PTTextStyle?, val bg: PTImage?) : Parcelable

@Parcelize
class PTDropdownItemTemplate(val prompt: PTTextStyle?, val selection: PTTextStyle?, val bg: PTImage?) : Parcelable

/** The check mark shows selectedAsset or unselectedAsset. */
@Parcelize
class PTMultiItemTemplate(val selectedAsset: PTImage?, val unselectedAsset: PTImage?, val selection: PTTextStyle?, val bg: PTImage? = null) : Parcelable

@Parcelize
class PTScaleItemTemplate(val prompt: PTTextStyle?, val bg: PTImage? = null) : Parcelable
