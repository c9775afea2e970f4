/*
 * Holds Parcelable settings for an event pass screen, plus an optional nested scanner template
 * that by default has a flashlight button, a QR filter and back navigation but no scan button.
 */
package com.telrenia.module.eventpass.models

import android.os.Parcelable
import com.telrenia.module.eventpass.R
import com.telrenia.module.ptcore.models.PTButton
import com.telrenia.module.ptcore.models.PTImage
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PTEventPassTemplate(
    val background: PTImage,
    val qrCodeFrame: PTImage,
    val allowSwipeDownToDismiss: Boolean = false,
    val scannerTemplate: PTScannerTemplate? = null
) : Parcelable {

    @Parcelize
    data class PTScannerTemplate (
        val scanButton: PTButton? = null,
        val flashlightButton: PTButton? = PTButton(
            PTImage.Local(R.drawable.ic_flashlight)
        ),
        val formatFilter: CodeType = CodeType.QR,
        val overlay: PTImage? = null,
        val allowBackNavigation: Boolean = true
    ) : Parcelable
    
    /**
     * True only when a scanner template exists and sets scanButton; a flashlight button alone does
     * not count.
     */
    internal fun hasScanner() = scannerTemplate?.scanButton != null
}
