package com.allevan.android.goevent.goframework.util

import android.widget.ImageView
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.model.Artist
import com.allevan.android.goevent.goframework.model.Event

/** Binding adapter: the favourite star, selected when the item is a favourite. */
fun setGoDetailFavoriteIconState(imageView: ImageView, isFavorite: Boolean) {
    imageView.isSelected = isFavorite
}

/** Binding adapter: the photo of an artist or event, from the images server. */
fun setGoDetailImageObject(imageView: ImageView, item: Any?) {
    val suffix = when (item) {
        is Artist -> item.photoSuffix
        is Event -> item.photoSuffix
        else -> null
    }
    GOImageManager.from(imageView.context).setImage(suffix?.let { GOWebServiceUtils.S3_IMAGES + it }, imageView)
}

/** Binding adapter: the drawable resource of that name. */
fun setGoImage(imageView: ImageView, name: String) {
    val context = imageView.context
    imageView.setImageResource(context.resources.getIdentifier(name, "drawable", context.packageName))
}
