/*
 * Abstract base holding the display fields shared by survey elements; every field is mutable and
 * has a default, so subclasses need no constructor arguments.
 */
package com.telrenia.module.surveymodule.survey.types

import com.telrenia.module.ptcore.api.types.raw.Asset

abstract class ElementBase {
    var contentElementKey: String? = null
    var sortOrder: Int = 0
    var alpha: Float = 0f
    var backColor: String? = null
    var highlightColor: String? = null
    var asset: Asset? = null
    var appSettings: HashMap<String, String>? = null
    /**
     * The JvmName annotations make Java callers see getIsVisible and setIsVisible instead of the
     * default isVisible and setVisible accessors.
     */
    @get:JvmName("getIsVisible")
    @set:JvmName("setIsVisible")
    var isVisible: Boolean = true
    /**
     * The same accessor naming applies here, giving getIsEnabled and setIsEnabled.
     */
    @get:JvmName("getIsEnabled")
    @set:JvmName("setIsEnabled")
    var isEnabled: Boolean = true
}
