/*
 * Shows a list of badges as images in a RecyclerView, one cell per badge. RecyclerView asks the
 * adapter for the item count, creates holders from the badge item layout, and binds each position
 * to the badge at the same index. Binding picks the image URL from the badge's earned flag and
 * hands it to the media loader for the holder's image view.
 */
package com.telrenia.module.ptbadges.ui.ptbadge

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.telrenia.module.ptbadges.R
import com.telrenia.module.ptbadges.types.PTBadge
import com.telrenia.module.ptcore.media.PTMediaLoader
import com.telrenia.module.ptcore.media.PTMediaTarget

/**
 * The badge list is read by index and never copied or changed here, so a caller that swaps data
 * has to build a new adapter.
 */
class BadgeListAdapter(private val ctx:Activity,
                       private val imageLoader:PTMediaLoader,
                       private val badgeList:List<PTBadge>,
                       private val cols:Int)
    : RecyclerView.Adapter<BadgeListAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return badgeList.size
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(badgeList[position])
    }

    // This method creates a new ViewHolder and initializes some private fields to be used by RecyclerView.
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): BadgeListAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.badge_list_item, parent, false)
        return ViewHolder(ctx, imageLoader, v, cols)
    }

    // Holds the view of a single badge item
    class ViewHolder(private val ctx: Activity, private val imageLoader: PTMediaLoader, itemView: View, private val cols: Int) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Looks the image view up again on every bind, since the holder keeps no reference to it.
         */
        fun bindItems(badge: PTBadge) {
            val img = itemView.findViewById<ImageView>(R.id.badge_item_image)

            val displayMetrics = DisplayMetrics()
            ctx.windowManager.defaultDisplay.getMetrics(displayMetrics)

            // An earned badge shows its earned image and any other badge shows its unearned one.
            val pic = if (badge.isEarned) badge.earnedImageUrl else badge.unearnedImageUrl
            imageLoader.load(pic, PTMediaTarget.Into(img)).asDrawable()
        }
    }
}
