/*
 * Holds one optional button for each flash mode: on, off, auto and torch.
 */
package com.telrenia.module.fancammodule.types

import com.telrenia.module.ptcore.api.types.raw.Button

data class FanCamTemplateCaptureFlashBtnAndroid(
    val onBtn: Button? = null,
    val offBtn: Button? = null,
    val autoBtn: Button? = null,
    val torchBtn: Button? = null
)
