package com.telrenia.module.fancammodule.camera.overlaylist

import com.telrenia.module.fancammodule.types.PTOverlay

/**
 * Returning false lets the fragment open the camera itself.
 */
interface IPTOverlayListListener {
  /**
   * Return true in case listener handles that action.
   */
  fun onOverlaySelected(overlay: PTOverlay): Boolean
}
