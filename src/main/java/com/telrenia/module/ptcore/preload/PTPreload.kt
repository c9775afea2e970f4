/*
 * Base for preload steps that run as suspending work, giving subclasses the shared PTCore plus
 * shortcuts to its API and media loader.
 */
package com.telrenia.module.ptcore.preload

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.media.PTMediaLoader

abstract class PTPreload {

    protected val core: PTCore = PTCore.core

    @JvmOverloads
    protected fun api(eventId: String? = null): PTApi = if(eventId != null) core.getApiForEvent(eventId) else core.getApiForEvent()

    protected fun ml(): PTMediaLoader = core.mediaLoader()

    abstract suspend fun run()

}
