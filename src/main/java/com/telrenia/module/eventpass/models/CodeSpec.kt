package com.telrenia.module.eventpass.models

import com.google.zxing.BarcodeFormat

/** The user's code to draw on the pass. */
data class CodeSpec(val payload: String, val barcodeFormat: BarcodeFormat = BarcodeFormat.QR_CODE)
