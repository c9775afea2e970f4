package com.telrenia.module.fancammodule.types

/**
 * Both fields start null, and either may stay unset.
 */
class RawPhoto {
    var ImageUrl: String? = null
    var ImageUrlHash: String? = null
}
