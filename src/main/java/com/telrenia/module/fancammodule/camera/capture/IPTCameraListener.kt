package com.telrenia.module.fancammodule.camera.capture

/**
 * Interface defining callbacks for the camera activity.
 */
interface IPTCameraListener {

    /**
     * Called when the "back" button within the camera activity is pressed
     */
    fun onBack()

}
