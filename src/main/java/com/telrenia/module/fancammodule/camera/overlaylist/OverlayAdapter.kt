/*
 * Shows overlay previews as grid or list items and reports a tapped overlay to an optional
 * callback. Each bind loads the overlay preview into the item's image view, applies the shared
 * item background when one is given, and wires the click handler; item views come from the
 * configurable item layout.
 */
package com.telrenia.module.fancammodule.camera.overlaylist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telrenia.module.fancammodule.R
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.media.PTMediaTarget
import com.telrenia.module.ptcore.models.PTImage

class OverlayAdapter(private val overlays: List<PTOverlay> = emptyList(),
                     private val itemBackground: PTImage? = null,
                     private val itemLayout: Int = R.layout.item_overlay_list,
                     private val listener: ((PTOverlay) -> Unit)? = null) :
  RecyclerView.Adapter<OverlayAdapter.ViewHolder>() {

  private val mediaLoader = PTCore.core.mediaLoader()

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val overlay = overlays[position]
    mediaLoader.load(overlay.preview, PTMediaTarget.Into(holder.contentView)).asDrawable()
    if (itemBackground != null) {
      mediaLoader.load(itemBackground, PTMediaTarget.MatchView(holder.view)).asDrawable()
        .get {
          holder.view.background = it
        }
    } else {
      // Without a configured background, the item drops any background its inflated layout
      // declared.
      holder.view.background = null
    }
    holder.view.setOnClickListener {
      listener?.invoke(overlays[position])
    }
  }

  override fun getItemCount() = overlays.size


  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)
    return ViewHolder(view)
  }

  inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Any custom itemLayout must contain an ImageView with id content, or this cast throws while
     * the holder is created.
     */
    val contentView: ImageView = view.findViewById<View>(R.id.content) as ImageView
  }
}
