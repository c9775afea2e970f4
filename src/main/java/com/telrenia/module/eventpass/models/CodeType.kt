package com.telrenia.module.eventpass.models

import com.google.zxing.BarcodeFormat

/**
 * The kinds of code the scanner decodes (its format filter), with their ZXing formats.
 */
enum class CodeType(vararg val formats: BarcodeFormat) {
    QR(BarcodeFormat.QR_CODE)
}
