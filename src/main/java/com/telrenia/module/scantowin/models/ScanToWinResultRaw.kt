package com.telrenia.module.scantowin.models

/**
 * Body of the scan-to-win result; message may be absent.
 */
data class ScanToWinResultRaw(val winner: Boolean, val message: String?)
