/*
 * Capture section settings: background and instructional overlay assets plus capture, flip and
 * flash buttons, all nullable with null defaults.
 */
package com.telrenia.module.fancammodule.types

import com.telrenia.module.ptcore.api.types.raw.Asset
import com.telrenia.module.ptcore.api.types.raw.Button

data class FanCamTemplateCapture(
    val background: Asset? = null,
    val captureBtn: Button? = null,
    val flipBtn: Button? = null,
    val flashBtnAndroid: FanCamTemplateCaptureFlashBtnAndroid? = null,
    val instructionalOverlay: Asset? = null
)
