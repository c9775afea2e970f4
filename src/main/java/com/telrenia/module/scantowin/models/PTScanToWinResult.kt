/*
 * A Parcelable scan outcome: a win flag plus an optional message.
 */
package com.telrenia.module.scantowin.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PTScanToWinResult(val isWinner: Boolean, val msg: String?) : Parcelable {
}
