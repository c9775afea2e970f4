package com.telrenia.module.fancammodule.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.telrenia.module.fancammodule.KEY_DIR
import com.telrenia.module.fancammodule.KEY_GALLERY_MODE
import com.telrenia.module.fancammodule.R
import com.telrenia.module.fancammodule.overlayActivityIntent
import com.telrenia.module.fancammodule.photoReviewActivity
import com.telrenia.module.fancammodule.types.GalleryMode
import com.telrenia.module.fancammodule.types.GalleryStyle
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcore.PTCore
import kotlinx.android.synthetic.main.fragment_gallery.*
import java.io.File

internal class PTGalleryFragment : PTBaseGalleryFragment() {
    private lateinit var viewModel : PTGalleryViewModel

    private lateinit var dir: File
    private lateinit var galleryMode: GalleryMode

    private lateinit var adapter : GalleryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments, "dir" or "galleryMode" throw here. The fragment must be created with
        // a File under "dir" and a parcelable GalleryMode under "galleryMode".
        requireNotNull(arguments).let {
            dir = requireNotNull(it.getSerializable(KEY_DIR)) as File
            galleryMode = requireNotNull(it.getParcelable<GalleryMode>(KEY_GALLERY_MODE))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded on every resume, so returning from the camera or photo review shows
        // current photos. viewModel is already set here because onViewCreated runs before
        // onResume. A failed load (no network, a server error) is logged and the page keeps what it
        // shows.
        onUI({ viewModel.getPhotoList() }, { showPhotos(it) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Show empty state until we have a list to show
        showEmptyState(true)

        viewModel = getConfiguredViewModel(PTGalleryViewModel::class.java, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // galleryMode and dir are set in onCreate, which runs before onViewCreated.
                return PTGalleryViewModel(galleryMode, dir) as T
            }
        })

        // Setup button click listeners
        btn_camera.setOnClickListener { openCamera() }

        // Setup Recycler
        adapter = GalleryAdapter(listener =  { openPhotoReview(it) })
        recycler_view.adapter = adapter
        // This must follow both the viewModel and adapter assignments. setStyle calls into the
        // view model, and it skips setShowDetails if the recycler has no GalleryAdapter yet. A page
        // takes the style chosen on the pager's style button (activated means GRID).
        setStyle(if (parentFragment?.view?.findViewById<View>(R.id.btn_gallery_style)?.isActivated == true) GalleryStyle.GRID else GalleryStyle.LIST)
    }

    private fun showPhotos(list: List<PTPhoto>) {
        adapter.setPhotos(list)
        showEmptyState(list.isEmpty())
    }

    override fun setStyle(galleryStyle: GalleryStyle) {
        viewModel.style = galleryStyle
        val recyclerView = recycler_view

        val layoutManager = when (galleryStyle) {
            // Three columns, with no detail headers (see below).
            GalleryStyle.GRID -> GridLayoutManager(context, 3)
            GalleryStyle.LIST -> LinearLayoutManager(context)
        }
        recyclerView.layoutManager = layoutManager

        (recycler_view.adapter as? GalleryAdapter)?.setShowDetails(when (galleryStyle) {
            GalleryStyle.GRID -> false
            GalleryStyle.LIST -> true
        })
    }

    private fun showEmptyState(empty : Boolean) {
        if(empty) {
            empty_view.visibility = View.VISIBLE
            recycler_view.visibility = View.INVISIBLE
        } else {
            empty_view.visibility = View.INVISIBLE
            recycler_view.visibility = View.VISIBLE
        }
    }

    private fun openPhotoReview(photo : PTPhoto) {
        startActivity(PTCore.hub().photoReviewActivity(photo))
    }

    private fun openCamera() {
        startActivity(PTCore.hub().overlayActivityIntent(false, dir, viewModel.templateFetcher))
    }
}
