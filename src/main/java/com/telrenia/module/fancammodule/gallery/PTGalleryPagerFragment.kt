/*
 * Shows three gallery pages in a ViewPager2 with matching tab titles, all reading photos from the
 * same directory and using the same template fetcher. The directory comes from the fragment
 * arguments in onCreate. The view model is obtained in onViewCreated before the adapter is
 * attached, because building each page reads both values. The style button switches between grid
 * and list, and setStyle pushes that choice to every gallery fragment it can reach.
 */
package com.telrenia.module.fancammodule.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.telrenia.module.fancammodule.KEY_DIR
import com.telrenia.module.fancammodule.R
import com.telrenia.module.fancammodule.galleryFragment
import com.telrenia.module.fancammodule.gallery.support.PTGalleryPagerViewModel
import com.telrenia.module.fancammodule.types.GalleryMode
import com.telrenia.module.fancammodule.types.GalleryStyle
import com.telrenia.module.ptcore.PTCore

import java.io.File

class PTGalleryPagerFragment : PTBaseGalleryFragment() {

    private lateinit var viewModel: PTGalleryPagerViewModel
    private lateinit var dir: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing KEY_DIR entry throws from requireNotNull, and a value
        // that is not a File throws on the cast, so a bad setup fails as soon as the fragment is
        // created.
        dir = requireNotNull(requireNotNull(arguments).getSerializable(KEY_DIR)) as File
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gallery_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must be assigned before the adapter below, because createFragment reads
        // viewModel.templateFetcher and an unset lateinit would throw.
        viewModel = getConfiguredViewModel(PTGalleryPagerViewModel::class.java, null)
        val pager = requireView().findViewById<ViewPager2>(R.id.gallery_pager)
        // Passing this fragment puts the pages in childFragmentManager, which is the first manager
        // setStyle walks.
        pager.adapter = GalleryPagerAdapter(this)
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
        TabLayoutMediator(
            tabLayout, pager,
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    // Positions follow the adapter's mode order: 0 is ALL, 1 is ONSITE, 2 is MINE.
                    // With three items the else branch only mirrors the adapter's fallback.
                    tab.text = when (position) {
                        0 -> getString(R.string.all)
                        1 -> getString(R.string.on_site)
                        2 -> getString(R.string.taken_by_me)
                        else -> getString(R.string.all)
                    }
                }
            }
        ).attach()

        val btnStyle = requireView().findViewById<ImageButton>(R.id.btn_gallery_style)
        btnStyle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The activated flag is the toggle state. The first click sets it to true and
                // applies GRID, the next click clears it and applies LIST.
                v.isActivated = v.isActivated.not()
                if (v.isActivated) {
                    setStyle(GalleryStyle.GRID)
                } else {
                    setStyle(GalleryStyle.LIST)
                }
            }
        })
    }

    // Propagates the style to the gallery fragments in this fragment's child and the parent's
    // fragment managers.
    override fun setStyle(galleryStyle: GalleryStyle) {
        // Only the pages this manager currently holds get the style.
        childFragmentManager.fragments.forEach {
            if (it is PTBaseGalleryFragment && it != this) {
                it.setStyle(galleryStyle)
            }
        }

        // This is the manager that holds the parent fragment, so it reaches the parent's siblings.
        // With no parent this step is skipped.
        parentFragment?.fragmentManager?.fragments?.forEach {
            // This fragment may be in that list, and calling setStyle on it would recurse without
            // end, so it is excluded.
            if (it is PTBaseGalleryFragment && it != this) {
                it.setStyle(galleryStyle)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The class is inner so createFragment can read the outer dir and viewModel.
     */
    private inner class GalleryPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = 3
        override fun createFragment(position: Int): PTBaseGalleryFragment {

            return when (position) {
                0 -> PTCore.hub().galleryFragment(
                    GalleryMode.ALL, dir, viewModel.templateFetcher
                )
                1 -> PTCore.hub().galleryFragment(
                    GalleryMode.ONSITE, dir, viewModel.templateFetcher
                )
                2 -> PTCore.hub().galleryFragment(
                    GalleryMode.MINE, dir, viewModel.templateFetcher
                )
                else -> PTCore.hub().galleryFragment(
                    GalleryMode.ALL, dir, viewModel.templateFetcher
                )
            }
        }
    }
}
