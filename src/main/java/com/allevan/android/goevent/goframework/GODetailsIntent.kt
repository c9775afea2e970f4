/*
 * Opens and fills the details screen for an event or artist. createIntent checks the type and
 * packs type and id into the arguments of a DetailsFragment started through
 * FeatureHelper.createModalFragmentActivity. The fragment reads those arguments, loads one row
 * from the schedule database and binds it to the artist or event layout. The share callbacks send
 * the item's title through the system chooser; the favourite callbacks do nothing.
 */
package com.allevan.android.goevent.goframework

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import com.allevan.android.goevent.databinding.ArtistDetailsViewBinding
import com.allevan.android.goevent.databinding.EventDetailsViewBinding
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.model.Artist
import com.allevan.android.goevent.goframework.model.Event
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.EventClickListener

/**
 * The intent that opens a schedule item's details page, by object type (0 event, 2 artist); null for a type
 * that has no details page.
 */
object GODetailsIntent {
    /**
     * Only these two values have a details page; any other type gets a null intent, so callers
     * must handle null.
     */
    const val TYPE_EVENT = 0
    const val TYPE_ARTIST = 2

    @JvmStatic
    fun createIntent(context: Context, type: Int, id: Int): Intent? =
        if (type != TYPE_EVENT && type != TYPE_ARTIST) null
        else FeatureHelper.createModalFragmentActivity(context, DetailsFragment::class.java,
            bundleOf(DetailsFragment.ARG_TYPE to type, DetailsFragment.ARG_ID to id))
}

/** An artist's or event's details page, read from the schedule database; its share button shares the title. */
class DetailsFragment : GOFragment(), ArtistClickListener, EventClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val args = requireArguments()
        val type = args.getInt(ARG_TYPE)
        // Any type other than TYPE_ARTIST reads the Events table; createIntent passes only the two
        // known types.
        val table = if (type == GODetailsIntent.TYPE_ARTIST) "Artists" else "Events"
        // The id is bound as a query argument, while the table name comes from the fixed choice
        // above. Columns come back as title, subtitle, description, photo_suffix, and the row
        // indexes 0 to 3 below rely on that order. No matching row gives four nulls, and use
        // closes the cursor.
        val row = GOSQLiteProvider.getInstance(requireContext()).database.rawQuery(
            "SELECT title, subtitle, description, photo_suffix FROM $table WHERE _id = ?",
            arrayOf(args.getInt(ARG_ID).toString())).use { cursor ->
            if (cursor.moveToFirst()) Array(4) { cursor.getString(it) } else arrayOfNulls(4)
        }
        return if (type == GODetailsIntent.TYPE_ARTIST) {
            ArtistDetailsViewBinding.inflate(inflater, container, false).apply {
                model = Artist(args.getInt(ARG_ID), row[0], row[1], row[2], row[3])
                // The description is stored as HTML. Compact mode renders it, and the movement
                // method on the next line makes its links clickable.
                descriptionTextView.text = HtmlCompat.fromHtml(row[2].orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT)
                descriptionTextView.movementMethod = LinkMovementMethod.getInstance()
                // Favouriting is hidden on this page, matching the empty favourite callbacks
                // below.
                setHasFavoriteButton(false)
                listener = this@DetailsFragment
            }.root
        } else {
            EventDetailsViewBinding.inflate(inflater, container, false).apply {
                model = Event(args.getInt(ARG_ID), row[0], row[1], row[2], row[3])
                descriptionTextView.text = HtmlCompat.fromHtml(row[2].orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT)
                descriptionTextView.movementMethod = LinkMovementMethod.getInstance()
                setHasFavoriteButton(false)
                listener = this@DetailsFragment
            }.root
        }
    }

    /**
     * The chooser lets the user pick any app that accepts plain text; a null item sends a null
     * text extra.
     */
    private fun share(context: Context, title: String?) {
        context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, title), null))
    }

    override fun onArtistShare(context: Context, artist: Artist?) = share(context, artist?.title)

    override fun onArtistFavoriteToggle(context: Context, artist: Artist?) {}

    override fun onEventShare(context: Context, event: Event?) = share(context, event?.title)

    override fun onEventFavoriteToggle(context: Context, event: Event?) {}

    companion object {
        const val ARG_TYPE = "com.allevan.android.goevent.extra.DETAILS_TYPE"
        const val ARG_ID = "com.allevan.android.goevent.extra.DETAILS_ID"
    }
}
