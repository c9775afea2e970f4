/*
 * Groups the loading, win and lose media into one Parcelable value.
 */
package com.telrenia.module.scantowin.models

import com.telrenia.module.ptcore.models.PTMedia
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class PTScanToWin(val loading : PTMedia, val win : PTMedia, val lose : PTMedia) : Parcelable
