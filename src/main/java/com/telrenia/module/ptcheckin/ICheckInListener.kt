package com.telrenia.module.ptcheckin

/**
 * Told by the check-in screen of each tap and of its dismissal (after its display time, or on a
 * tap when allowed).
 */
interface ICheckInListener {
    fun onCheckInScreenTapped()
    fun onCheckInDismiss()
}
