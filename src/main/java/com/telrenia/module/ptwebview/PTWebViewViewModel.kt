/*
 * Looks up the core's event API on every call rather than keeping it.
 */
package com.telrenia.module.ptwebview

import androidx.lifecycle.ViewModel
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi

class PTWebViewViewModel : ViewModel() {
    fun api(): PTApi = PTCore.core.getApiForEvent()
}
