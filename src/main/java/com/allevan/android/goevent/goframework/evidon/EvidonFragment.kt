/*
 * Shows the vendor consent screen and saves the user's choices. onAttach fetches the provider
 * before onViewCreated builds the adapter from all vendors and the stored active set. The submit
 * button saves the adapter's checked set and finishes the host activity, and setLoading swaps the
 * list and button for a progress view while this runs.
 */
package com.allevan.android.goevent.goframework.evidon

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.manager.GOTextManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EvidonFragment : Fragment() {
    private lateinit var consentProvider: ConsentProvider
    private lateinit var adapter: EvidonAdapter

    private lateinit var progressView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var submitBtn: Button

    /**
     * Only the catch in submitConsent turns loading back off. A successful save finishes the
     * activity instead.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            progressView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            submitBtn.visibility = View.GONE
        } else {
            progressView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            submitBtn.visibility = View.VISIBLE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        consentProvider = ConsentProvider.from(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.evidon_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        progressView = view.findViewById(R.id.progress_view)
        recyclerView = view.findViewById(R.id.recycler_view)
        submitBtn = view.findViewById(R.id.submit_button)

        setLoading(false)

        // activeVendors returns a new set on each call, and that set is empty before any save. So
        // on a first visit only essential vendors start checked, and edits stay local until
        // submit.
        adapter = EvidonAdapter(GOTextManager.from(view.context),
            consentProvider.vendors, consentProvider.activeVendors)
        recyclerView.adapter = adapter

        submitBtn.text = GOTextManager.from(view.context).getString(501611)
        submitBtn.setOnClickListener {
            submitConsent()
        }
    }

    private fun submitConsent() {
        setLoading(true)
        // The coroutine passes its own scope, so the consent POST is launched as its child, while
        // saveVendors writes the stored choice synchronously.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                consentProvider.saveVendors(adapter.checkedVendors, this)
                // activity is null once the fragment is detached, and then nothing is finished.
                activity?.finish()
            } catch (e: Exception) {
                setLoading(false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/**
 * Opens the consent screen by starting the intent that FeatureHelper builds for this fragment
 * class.
 */
fun startEvidonActivity(context: Context) {
    context.startActivity(FeatureHelper.createModalFragmentActivity(context, EvidonFragment::class.java))
}
