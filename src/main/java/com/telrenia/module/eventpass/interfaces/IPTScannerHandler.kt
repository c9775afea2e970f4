package com.telrenia.module.eventpass.interfaces

import com.telrenia.module.eventpass.models.CodeType

/**
 * Told by the scanner screen of each decoded code.
 */
interface IPTScannerHandler {
    fun onScanButtonTapped(): Boolean
    fun onScanned(payload: String, codeType: CodeType)
}
