package com.telrenia.module.formmodule.form

/**
 * Told by a form item when its value changes; throttle asks for a later rebuild (typing).
 */
interface UpdateListener {
    fun onDataUpdated(throttle: Boolean)
}
