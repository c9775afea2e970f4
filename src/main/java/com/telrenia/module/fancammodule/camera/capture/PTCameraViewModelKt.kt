@file:JvmName("PTCameraViewModelKt")

package com.telrenia.module.fancammodule.camera.capture

/**
 * Stored cache keys; renaming them discards saved tutorial state.
 */
internal const val TUTORIAL_OVERLAY = "fanCamOverlayTutorial"
internal const val TUTORIAL_VIEW_COUNT = "fanCamTutorialViewCt"
