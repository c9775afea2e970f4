/*
 * Shows PTPhoto items in a RecyclerView, with each row holding an image and an optional details
 * header. setPhotos diffs the new list against the held copy before replacing it. Binding loads
 * the image through the core media loader and sets the header from showDetails, and a tap passes
 * the row's current photo to the optional listener.
 */
package com.telrenia.module.fancammodule.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.telrenia.module.fancammodule.R
import com.telrenia.module.fancammodule.gallery.support.PhotoDiffCallback
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.media.PTMediaLoader
import com.telrenia.module.ptcore.media.PTMediaTarget

class GalleryAdapter(
    private val listener : ((photo : PTPhoto) -> Unit)? = null,
    private var showDetails : Boolean = false
) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    private val photos = ArrayList<PTPhoto>()
    private val mediaLoader : PTMediaLoader = PTCore.core.mediaLoader()

    override fun getItemCount(): Int {
        return photos.size
    }

    fun setPhotos(photos: List<PTPhoto>) {
        // Diffs before clearing, since PhotoDiffCallback receives this same list as the old one
        // and would otherwise see it empty.
        val result: DiffUtil.DiffResult = DiffUtil.calculateDiff(PhotoDiffCallback(this.photos, photos))
        this.photos.clear()
        this.photos.addAll(photos)
        result.dispatchUpdatesTo(this)
    }

    fun setShowDetails(show : Boolean) {
        showDetails = show
        // Every row's header depends on this flag, so all rows are rebound rather than a diffed
        // subset.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val photo = photos[position]

        mediaLoader.load(photo.image, PTMediaTarget.Into(holder.contentView)).asDrawable()
        bindDetails(holder, photo)

        // Reads the position at click time rather than capturing the bound one, so rows moved by a
        // later setPhotos report their current photo.
        holder.view.setOnClickListener{ listener?.invoke(photos[holder.bindingAdapterPosition]) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView = layoutInflater.inflate(R.layout.item_detailed_photo, parent, false)
        return ViewHolder(itemView)
    }

    private fun bindDetails(holder : ViewHolder, photo: PTPhoto) {
        // Both branches set visibility because recycled rows keep their previous state.
        if(showDetails) {
            holder.header.visibility = View.VISIBLE
            holder.header.text = photo.getDetailsSpannable()
        } else {
            holder.header.visibility = View.GONE
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val contentView: ImageView = view.findViewById<View>(R.id.image_view) as ImageView
        val header : TextView = view.findViewById<View>(R.id.photo_details) as TextView
    }
}
