package com.allevan.android.goevent.modules.ads

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * An ad of the app's data: its id, the link it opens and its image, an asset under "images/".
 */
class Ad(val id: Int, val link: String?, private val image: String) {

    /** The ad's image, or null when the app holds none under that name. */
    fun getImage(context: Context): Drawable? = runCatching {
        context.assets.open("images/$image").use { BitmapDrawable(context.resources, BitmapFactory.decodeStream(it)) }
    }.getOrNull()
}
