/*
 * Binds each ticket to a ViewPager2 page. It inflates ticket_page, fills in the event name and the
 * code text, renders the code as a QR image and shows the void banner for voided tickets. The
 * adapter only reads the list it was given and creates a single holder type.
 */
package com.allevan.android.goevent.goframework.ticketing

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.journeyapps.barcodescanner.BarcodeEncoder

/**
 * A simple pager adapter that represents the screens of each tickets.
 */
class TicketsSlidePagerAdapter (private val tickets: List<Ticket>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = tickets.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull yields null for a position outside the list, so an out-of-range position
        // leaves the holder unbound instead of throwing.
        val ticket: Ticket? = tickets.getOrNull(position)

        if (holder is TicketViewHolder && ticket != null) {
            holder.bind(ticket)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.ticket_page, parent, false)

        return TicketViewHolder(view)
    }

    inner class TicketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every view is set on each bind because recycled holders still show the previous ticket's
         * values.
         */
        fun bind(ticket: Ticket) {
            itemView.findViewById<TextView>(R.id.event_name).run {
                text = ticket.eventName
                setTextColor(GOColorManager.from(context).getColor("text"))
            }

            itemView.findViewById<TextView>(R.id.qrcode_value).run {
                text = ticket.qrCode
                setTextColor(GOColorManager.from(context).getColor("text"))
            }

            // A null qrCode or a failed encode sets a null bitmap, which clears any image left on
            // a recycled page.
            itemView.findViewById<ImageView>(R.id.qrcode_image)
                .setImageBitmap(ticket.qrCode?.let(this@TicketsSlidePagerAdapter::createQrBitmap))

            itemView.findViewById<TextView>(R.id.void_banner).run {
                visibility = if (ticket.void) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Encodes the content as an 800 × 800 QR bit matrix, then converts it to a bitmap. A
     * WriterException is printed and null is returned.
     */
    private fun createQrBitmap(content: String): Bitmap? {
        try {
            val multiFormatWriter = MultiFormatWriter()
            val bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, 800, 800)
            val barcodeEncoder = BarcodeEncoder()
            return barcodeEncoder.createBitmap(bitMatrix)
        } catch (e: WriterException) {
            e.printStackTrace()
        }

        return null
    }
}
