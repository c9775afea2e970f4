/*
 * Binding adapter helpers that show any list as plain text rows in a RecyclerView.
 * setRecyclerDataset installs a vertical LinearLayoutManager only when none is set, and a fresh
 * TitleAdapter on each call.
 */
package com.allevan.android.goevent.goframework.util

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.goevent.goframework.manager.GOTagManager
import com.allevan.android.goevent.goframework.model.Artist
import com.allevan.android.goevent.goframework.model.Event
import com.allevan.android.goevent.goframework.model.Link

/** Binding adapter: the list's items as rows of their titles; a null list shows none. */
fun setRecyclerDataset(recyclerView: RecyclerView, list: List<*>?) {
    if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    recyclerView.adapter = TitleAdapter(list.orEmpty())
}

private class TitleAdapter(private val items: List<*>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    /**
     * Each row is a bare TextView built in code.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    /**
     * A Link with no title shows its URL. Other unknown items show toString, and a null item shows
     * no text.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = when (val item = items[position]) {
            is Link -> item.title ?: item.url
            is GOTagManager.Tag -> item.title
            is Artist -> item.title
            is Event -> item.title
            else -> item?.toString()
        }
    }
}
