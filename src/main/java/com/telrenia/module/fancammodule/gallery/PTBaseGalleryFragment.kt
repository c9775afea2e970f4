/*
 * Base for gallery fragments whose display style is changed through setStyle.
 */
package com.telrenia.module.fancammodule.gallery

import com.telrenia.module.fancammodule.types.GalleryStyle
import com.telrenia.module.ptcore.base.PTBaseFragment

abstract class PTBaseGalleryFragment : PTBaseFragment() {
    abstract fun setStyle(galleryStyle: GalleryStyle)
}
