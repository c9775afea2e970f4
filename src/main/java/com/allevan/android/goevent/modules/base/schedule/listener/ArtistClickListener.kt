package com.allevan.android.goevent.modules.base.schedule.listener

import android.content.Context
import com.allevan.android.goevent.goframework.model.Artist

/** What the artist details page's favourite and share buttons do. */
interface ArtistClickListener {
    fun onArtistFavoriteToggle(context: Context, artist: Artist?)
    fun onArtistShare(context: Context, artist: Artist?)
}
