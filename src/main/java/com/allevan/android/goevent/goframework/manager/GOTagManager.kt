package com.allevan.android.goevent.goframework.manager

/**
 * The schedule's tags.
 */
class GOTagManager {

    /** A tag of an artist or event, shown in its details. */
    data class Tag(val id: Int, val title: String?)
}
