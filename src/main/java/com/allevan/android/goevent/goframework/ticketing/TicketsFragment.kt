/*
 * Shows the user's tickets as a swipeable stack of pages, or an empty state with an account
 * button. On view creation it gets a provider from TicketProviderManager, binds the layout and
 * asks the provider for tickets. The callback stores the list and switches to either the pager or
 * the empty view on the UI thread. On every resume, a disconnected account clears the locally held
 * tickets, hides the pager and navigates to a provider-specific login screen.
 */
package com.allevan.android.goevent.goframework.ticketing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil

import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.TicketsViewpagerBinding
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.gcframework.widget.DotPageIndicatorView
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOAccountManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.provider.TicketsProvider
import com.allevan.android.goevent.goframework.showclix.ShowclixLoginFragment
import com.allevan.android.goevent.goframework.showclix.ShowclixTicketProvider
import com.allevan.android.goevent.goframework.util.GOUrlHelper

class TicketsFragment : GOFragment() {

    /**
     * Null when the fragment had no context in onCreateView; every use goes through ?., so
     * loading, clearing and login navigation then do nothing.
     */
    private var provider: TicketsProvider? = null

    private lateinit var ticketsLayout: ConstraintLayout
    private lateinit var emptyLayout: ConstraintLayout
    private lateinit var loadingProgressBar: ProgressBar
    /**
     * Assigned only inside the getTickets callback; showTicketsPager and setupPageIndicator read
     * it, so they must run after that assignment or lateinit access throws.
     */
    private lateinit var tickets: List<Ticket>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        provider = context?.let(TicketProviderManager::getProvider)
        val binding: TicketsViewpagerBinding = DataBindingUtil.inflate(inflater, R.layout.tickets_viewpager, container, false)
        ticketsLayout = binding.ticketsLayout
        emptyLayout = binding.emptyTicketsLayout
        loadingProgressBar = binding.loadingPanel

        // The loading bar stays up until the callback reaches setTicketsVisible; with a null
        // provider no callback ever arrives.
        loadTickets(binding)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreateView, so a
        // disconnected user is sent to login even while tickets are still loading.
        if(!GOAccountManager.from(context).isConnected()) {
            provider?.clearLocalTickets()
            setTicketsVisible(false)
            openLoginForTickets()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadTickets(binding: TicketsViewpagerBinding) {
        // The list is stored before a view is chosen because both display paths read the field.
        provider?.getTickets { tickets ->
            this.tickets = tickets
            if(tickets.isEmpty()){
                showEmptyTickets(binding)
            } else{
                showTicketsPager(binding)
            }
        }
    }

    private fun showTicketsPager(binding: TicketsViewpagerBinding){
        // View changes are posted with runOnUiThread so they happen on the main thread whichever
        // thread delivers the provider callback; with no activity nothing is shown.
        activity?.runOnUiThread{
            setTicketsVisible(true)
            // fragmentManager only decides between null and an adapter, since the adapter itself
            // uses just the ticket list; a null result leaves the pager with no adapter.
            val pagerAdapter = fragmentManager?.let { TicketsSlidePagerAdapter(tickets) }
            val pageIndicator = binding.ticketPageIndicator
            // Must follow the tickets assignment because the dot count comes from tickets.size.
            setupPageIndicator(pageIndicator)

            val pageChangeCallback = TicketChangeCallback(pageIndicator)

            // Both sizes go to ViewPagerStack, which shifts each page by -(margin + 2 × offset) ×
            // position; for example, a margin of 16 and an offset of 8 move a page at position 1
            // by -32 px.
            val itemMargin = resources.getDimensionPixelOffset(R.dimen.ticketsMargin).toFloat()
            val itemOffset = resources.getDimensionPixelOffset(R.dimen.ticketsOffset).toFloat()

            with(binding.manageTickets) {
                text = GOTextManager.from(context).getString(800103)
                setTextColor(GOColorManager.from(context).getButtonTextColorStateList())
                background = GOColorManager.from(context).getButtonBackgroundRoundedRectDrawable(R.dimen.button_radius_size)
                setOnClickListener {
                    GOUrlHelper().openUrl(
                        context,
                        GOTextManager.from(context).getString(800104)
                    )
                }
            }

            binding.ticketsPager.run {
                // Keeps up to three pages on each side of the current one laid out, so the
                // neighbouring cards that the stack transformer positions already exist.
                offscreenPageLimit = 3
                // Each swipe fires TicketChangeCallback, which moves the indicator's highlighted
                // dot to the selected page.
                registerOnPageChangeCallback(pageChangeCallback)
                adapter = pagerAdapter
                setPageTransformer(ViewPagerStack(itemMargin, itemOffset))
            }
        }
    }

    private fun showEmptyTickets(binding: TicketsViewpagerBinding){
        activity?.runOnUiThread {
            // setTicketsVisible(false) also hides the loading bar, so the empty state ends
            // loading.
            setTicketsVisible(false)
            binding.myAccountLink.run {
                text = GOTextManager.from(context).getString(800101)
                setTextColor(GOColorManager.from(context).getButtonTextColorStateList())
                background = GOColorManager.from(context).getButtonBackgroundRoundedRectDrawable(R.dimen.button_radius_size)
                // The button opens a URL whose text comes from GOTextManager rather than a fixed
                // address.
                setOnClickListener {
                    GOUrlHelper().openUrl(
                        context,
                        GOTextManager.from(context).getString(800102)
                    )
                }
            }
        }
    }

    private fun openLoginForTickets() {
        // Only a ShowclixTicketProvider maps to a login screen, and its bundle names the feature
        // to open after login; any other provider, or null, gives no navigation.
        val navigation = when (provider) {
            is ShowclixTicketProvider -> FeatureHelper.FragmentIntent(
                ShowclixLoginFragment::class.java,
                Bundle().apply { putString("feature_after_login", "showclix_tickets") }
            )
            else -> null
        }

        // Falls back to an empty bundle when the intent carries no arguments.
        navigation?.run { replaceFragment(clzz, args ?: Bundle.EMPTY) }
    }

    /**
     * Starts the highlight on dot 0 and sizes the indicator to one dot per ticket; a null
     * indicator is skipped.
     */
    private fun setupPageIndicator(pageIndicator: DotPageIndicatorView?) {
        pageIndicator?.run {
            // Point the page indicator at the first slide.
            setCurrentDotIndex(0)
            // Setup colours
            setCurrentDotColor(GOColorManager.from(context).getColor("text"))
            setDotsColor(GOColorManager.from(context).getColor("text_hint"))
            // Set item count
            setDotsCount(tickets.size)
        }
    }

    private fun setTicketsVisible(visible: Boolean) {
        // The loading bar is hidden in both branches, and afterwards exactly one of the two
        // layouts is visible.
        loadingProgressBar.visibility = View.GONE

        if (visible) {
            emptyLayout.visibility = View.GONE
            ticketsLayout.visibility = View.VISIBLE
        } else {
            emptyLayout.visibility = View.VISIBLE
            ticketsLayout.visibility = View.GONE
        }
    }

}
