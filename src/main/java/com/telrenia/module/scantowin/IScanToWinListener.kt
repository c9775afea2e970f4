/*
 * Callbacks the scan-to-win fragment sends to its activity and fragments when the player wins or
 * dismisses the screen.
 */
package com.telrenia.module.scantowin

interface IScanToWinListener {
    fun onScanToWinDismiss()
    fun onWon(msg: String?)
}
