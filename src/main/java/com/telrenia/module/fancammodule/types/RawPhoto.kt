/*
 * Gson mapping of a raw photo's image URL and URL hash, both nullable.
 */
package com.telrenia.module.fancammodule.types

import com.google.gson.annotations.SerializedName

class RawPhoto {
    @SerializedName("ImageUrl") var imageUrl: String? = null
    @SerializedName("ImageUrlHash") var imageUrlHash: String? = null
}
