/*
 * Builds the rows of the vendor consent list and keeps the set of vendors the user has checked.
 * The constructor splits vendors into optional and essential groups and adds every essential one
 * to the shared checked set. It then lays out a header row followed by that group's vendor rows,
 * with the optional group first. Each bound switch writes its changes back into that same set,
 * which checkedVendors exposes to the caller.
 */
package com.allevan.android.goevent.goframework.evidon

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOTextManager

internal class EvidonAdapter(
    goTextManager: GOTextManager,
    vendors: List<EvidonVendor>,
    checkedVendors: MutableSet<EvidonVendor>
) : RecyclerView.Adapter<EvidonAdapter.VendorViewHolder>() {

    /**
     * Holds the caller's set itself rather than a copy, so additions from init and from the
     * switches are seen by whoever passed it in and through checkedVendors.
     */
    private val checkedSet = checkedVendors
    /**
     * Flat row list: for one optional vendor O and essential vendors E1 and E2 it holds the
     * optional header, O, the essential header, E1 and E2, which is five rows.
     */
    private val items = ArrayList<EvidonAdapter.VendorItem>(vendors.size)

    val checkedVendors: Collection<EvidonVendor>
        get() = checkedSet

    class VendorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view: View = itemView
        val switch : Switch = itemView.findViewById(R.id.evidon_switch)
        val title : TextView = itemView.findViewById(R.id.title)
        val subtitle: TextView = itemView.findViewById(R.id.subtitle)
    }

    /**
     * A header row takes the defaults, so it is hidden, with a transparent background, no switch
     * and no vendor. The vendor constructor gives a visible white row whose switch is clickable
     * only for non-essential vendors.
     */
    private class VendorItem(private val title: String,
                             private val subtitle: String?,
                             private val hidden: Boolean = true,
                             private val clickable: Boolean = false,
                             private val vendor: EvidonVendor? = null) {
        constructor(vendor: EvidonVendor)
                : this(vendor.title, null, false, !vendor.isEssential, vendor)
        fun getBackgroundColor() = if (hidden) Color.TRANSPARENT else Color.WHITE
        /**
         * INVISIBLE rather than GONE keeps the empty subtitle's space in the row layout.
         */
        fun getSubtitleVisibility() = if (subtitle.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        fun getSubtitle() = subtitle
        fun getSwitchVisibility() = if (hidden) View.INVISIBLE else View.VISIBLE
        fun getTitle() = title
        fun isSwitchClickable() = clickable
        fun getVendor() = vendor
    }

    init {
        val essentialVendors = vendors.filter { it.isEssential }
        val optionalVendors = vendors.filter { !it.isEssential }
        // Essential vendors cannot be refused, so they are saved as accepted
        checkedSet.addAll(essentialVendors)

        // A group's header is added only when that group has vendors, so an empty group leaves no
        // header.
        if (optionalVendors.isNotEmpty()) {
            items.add(VendorItem(
                goTextManager.getString(501733),
                goTextManager.getString(501735)
            ))
            for (vendor in optionalVendors) {
                items.add(VendorItem(vendor))
            }
        }

        if (essentialVendors.isNotEmpty()) {
            items.add(VendorItem(
                goTextManager.getString(501734),
                goTextManager.getString(501736)
            ))
            for (vendor in essentialVendors) {
                items.add(VendorItem(vendor))
            }
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VendorViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.getTitle()
        holder.subtitle.text = item.getSubtitle()
        holder.subtitle.visibility = item.getSubtitleVisibility()
        // Essential vendors always display as checked (init puts them in the set). Header rows
        // have no vendor and show unchecked. The previous binding's listener is removed first, so
        // a recycled row does not change the vendor it showed before.
        holder.switch.setOnCheckedChangeListener(null)
        holder.switch.isChecked = item.getVendor()?.let {
            it.isEssential || checkedSet.contains(it)
        }?: false
        holder.switch.visibility = item.getSwitchVisibility()
        // Essential rows get a visible switch that tapping cannot toggle, so they stay accepted.
        holder.switch.isClickable = item.isSwitchClickable()
        // The listener captures this row's item, so a toggle changes only that row's vendor. On
        // header rows getVendor is null and the callback does nothing.
        holder.switch.setOnCheckedChangeListener { _, isChecked ->
            item.getVendor()?.let { vendor ->
                if (isChecked) {
                    checkedSet.add(vendor)
                } else {
                    checkedSet.remove(vendor)
                }
            }
        }
        holder.view.setBackgroundColor(item.getBackgroundColor())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VendorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.evidon_vendor_item, parent, false)
        return VendorViewHolder(view)
    }
}
