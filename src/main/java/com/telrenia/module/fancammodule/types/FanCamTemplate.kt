/*
 * Top-level fan-cam template that groups an album name with optional sections, each defaulting to
 * null.
 */
package com.telrenia.module.fancammodule.types

data class FanCamTemplate(
    val albumName: String? = null,
    val overlayList: FanCamTemplateOverlayList? = null,
    val capture: FanCamTemplateCapture? = null,
    val photoList: FanCamTemplatePhotoList? = null,
    val photoDetail: FanCamTemplatePhotoDetail? = null
)
