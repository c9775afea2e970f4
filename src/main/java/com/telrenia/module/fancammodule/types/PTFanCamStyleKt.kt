@file:JvmName("PTFanCamStyleKt")

package com.telrenia.module.fancammodule.types

import androidx.annotation.DrawableRes

import com.telrenia.module.ptcore.models.PTImage

/**
 * Wraps a drawable resource id as a local image for the default button icons.
 */
internal fun default(@DrawableRes resource: Int): PTImage.Local {
    return PTImage.Local(resource)
}
