/*
 * Puts the same space around every badge cell and matching padding on the RecyclerView, so edge
 * cells get as much room as inner ones.
 */
package com.telrenia.module.ptbadges.ui.ptbadge

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BadgeListItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration(){
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        with(outRect) {
            // With spacing 10, neighbours end up 20 apart and edge cells sit 10 of padding plus 10
            // of offset from the edge; clipToPadding false lets items scroll through the padding.
            parent.setPadding(spacing, spacing, spacing, spacing)
            parent.clipToPadding = false

            left = spacing
            right = spacing
            bottom = spacing
            top = spacing
        }
    }
}
