/*
 * Tells DiffUtil how an old and a new photo list line up, so a list can be updated item by item
 * instead of all at once.
 */
package com.telrenia.module.fancammodule.gallery.support

import androidx.recyclerview.widget.DiffUtil

import com.telrenia.module.fancammodule.types.PTPhoto

class PhotoDiffCallback(
    private val oldList: List<PTPhoto>,
    private val newList: List<PTPhoto>
): DiffUtil.Callback() {
    override fun getOldListSize(): Int = this.oldList.size

    override fun getNewListSize(): Int = this.newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Identity is plain equals on PTPhoto, so matching depends entirely on how PTPhoto defines
        // equality.
        return this.oldList[oldItemPosition] == this.newList[newItemPosition]
    }

    /**
     * Contents count as unchanged whenever the items match, so DiffUtil reports only inserts,
     * removes and moves, never a changed item.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areItemsTheSame(oldItemPosition, newItemPosition)
    }

}
