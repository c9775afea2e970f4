package com.telrenia.module.eventpass.models

import com.telrenia.module.ptcore.models.PTImage

/** An image to load at the given size (null keeps the aspect ratio). */
data class ImgSpec(val img: PTImage, val width: Int?, val height: Int?)
