package com.telrenia.module.eventpass.interfaces

/**
 * Told by the pass screen (activity or fragments) when the pass is shown, its scan button tapped
 * (true when handled, else the scanner opens) or the pass swiped down.
 */
interface IPTEventPassHandler {
    fun onEventPassLoaded()
    fun onScanButtonTapped(): Boolean
    fun onDismiss()
}
