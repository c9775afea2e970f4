package com.allevan.android.goevent.modules.base.discover.models

import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import java.util.Date

/**
 * Holds the data for one discover cell. Every field is mutable and starts at 0, false or null, so
 * callers set only what a given cell type needs.
 */
class CellModel : Model() {
    /** @return the cell type.  */
    var type: Int = 0

    /** @return the tag color used for the cell.  */
    var tagColor: Int = 0

    /** @return the base photo suffix.  */
    var photoSuffix: String? = null

    /** @return the cell title.  */
    var title: String? = null

    /** @return the cell subtitle.  */
    var subtitle: String? = null

    /** @return the audio type.  */
    var audioType: GOAudioConstants.AudioType? = null

    /** @return the audio URL to use for this cell.  */
    var audioUrl: String? = null

    var onAir: Int = 0
    var playerButtonStatus: Int = 0

    /** @return the cell startDate.  */
    var startDate: Date? = null

    /** @return the cell startDateTime.  */
    var startDateTime: Date? = null

    /** @return the cell endDate.  */
    var endDate: Date? = null

    /** @return the cell endDateTime.  */
    var endDateTime: Date? = null

    /** @return TRUE if the cell is a headliner.  */
    var isHeadliner: Boolean = false

    /**
     * @return the model type: 3 for a headliner cell, 1 otherwise.
     */
    override val modelType: Int
        get() = if (isHeadliner) {
            // The model type depends only on isHeadliner, so toggling isHeadliner changes the
            // reported type at once: 3 for a headliner, 1 for any other cell.
            3
        } else 1
}
