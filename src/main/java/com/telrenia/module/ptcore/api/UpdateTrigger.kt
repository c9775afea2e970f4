package com.telrenia.module.ptcore.api

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter

/**
 * Tells repositories that the data under a key (e.g. "badges") changed and should be reloaded.
 */
class UpdateTrigger {
    private val updates = MutableSharedFlow<String>(extraBufferCapacity = 16)

    /**
     * A channel that receives the key each time update(key) is called after subscribing.
     */
    fun onUpdate(key: String): ReceiveChannel<String> = GlobalScope.produce {
        updates.filter { it == key }.collect { send(it) }
    }

    fun update(key: String) {
        updates.tryEmit(key)
    }
}
