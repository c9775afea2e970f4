/*
 * Hosts the event pass as a container fragment that swaps a pass fragment and a scanner fragment,
 * both built by the PTCore hub, into its child container. On view creation the pass is pushed
 * first, then the scanner if OPEN_SCANNER is true. Once the child stack empties, this fragment
 * pops itself from its parent.
 */
package com.telrenia.module.eventpass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.base.PTBaseFragment

const val CONFIG_ID = "CONFIG_ID"

/**
 * Argument key read as a Boolean in onViewCreated; when true the scanner is stacked above the
 * pass.
 */
const val OPEN_SCANNER = "SCN"

class PTEventPassFragment : PTBaseFragment()
{

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View?
	{
		return inflater.inflate(
			com.telrenia.module.eventpass.R.layout.fragment_container,
			container,
			false
		)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

        // Arguments must be set before this point, because a null bundle throws here.
        openScannerOrPass(arguments!!.getBoolean(OPEN_SCANNER))

        // Leave this fragment once its own child back stack has been emptied
        childFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener
        {
            override fun onBackStackChanged()
            {
                // Both counts must be zero, so a child shown without a back stack entry keeps this
                // fragment open.
                if (childFragmentManager.backStackEntryCount == 0 &&
                    childFragmentManager.fragments.size == 0 )
                {
                    fragmentManager?.popBackStack()
                }
            }
        })

    }


    private fun openScannerOrPass(showScanner : Boolean)
    {
        // A scanner opened first has the pass under it, so closing the scanner shows the pass.
        openPass()
        if (showScanner)
            openScanner(true)
    }


    /**
     * Each call adds a "Pass" entry, so going back undoes this replace and, if it was the only
     * entry, empties the child stack.
     */
    fun openPass()
    {
        childFragmentManager
            .beginTransaction()
            .replace(
                com.telrenia.module.eventpass.R.id.container,
                PTCore.hub().passFragment(arguments))
            .addToBackStack("Pass")
            .commit()
    }

    fun openScanner(backNavigation: Boolean)
    {
        val transaction = childFragmentManager
            .beginTransaction()
            .replace(
            com.telrenia.module.eventpass.R.id.container,
            PTCore.hub().scannerFragment(arguments))

        // With no entry, back does not return from the scanner to the previous child.
        if (backNavigation)
            transaction.addToBackStack("Scanner")

        transaction.commit()
    }

	override fun onDestroyView()
	{
		super.onDestroyView()
	}

}
