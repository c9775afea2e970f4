/*
 * Converts a raw asset into display models; a URL takes priority over a color, and an unparseable
 * color gives null.
 */
package com.telrenia.module.ptcore.api.types.raw

import android.graphics.Color
import android.net.Uri
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTMedia

data class Asset(
    val URL: String? = null,
    val color: String? = null
) {
    fun toPTImage(): PTImage? {
        URL?.let {
            return PTImage.FromUrl(it)
        }
        color?.let {
            return try {
                PTImage.Color(Color.parseColor(it))
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        return null
    }

    fun toPTMedia(): PTMedia? {
        return when {
            // Case-sensitive: only URLs ending in ".mp4" become Uri media; any other URL, or a
            // color, falls back to the image path.
            URL?.endsWith(".mp4") == true -> {
                val uri = Uri.parse(URL)
                PTMedia(uri)
            }

            else -> {
                val image = this.toPTImage()
                image?.let { PTMedia(it) }
            }
        }
    }

}
