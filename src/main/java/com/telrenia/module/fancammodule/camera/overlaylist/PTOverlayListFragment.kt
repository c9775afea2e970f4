/*
 * Shows a three-column grid of overlays behind a loading indicator, then hands a tapped overlay to
 * whichever listener claims it, or else opens the camera with it. Once the view exists, it reads
 * the directory and optional fetcher from its arguments and asks the view model for style data and
 * overlays. On the result it hides the loader, installs the adapter and applies any header and
 * background images from the style.
 */
package com.telrenia.module.fancammodule.camera.overlaylist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrenia.module.fancammodule.KEY_DIR
import com.telrenia.module.fancammodule.R
import com.telrenia.module.fancammodule.cameraActivity
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.base.TEMPLATE_FETCHER
import com.telrenia.module.ptcore.media.PTMediaTarget

import java.io.File

class PTOverlayListFragment : PTBaseFragment() {

  /**
   * Exactly one of the progress indicator and the list is visible at a time; requireView throws if
   * the view does not exist.
   */
  private fun showLoading(show: Boolean) {
    if (show) {
      requireView().findViewById<ProgressBar>(R.id.progress_view).visibility = View.VISIBLE
      requireView().findViewById<RecyclerView>(R.id.overlayList).visibility = View.GONE
    } else {
      requireView().findViewById<ProgressBar>(R.id.progress_view).visibility = View.GONE
      requireView().findViewById<RecyclerView>(R.id.overlayList).visibility = View.VISIBLE
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_overlay_list, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val viewModel = getConfiguredViewModel(PTOverlayListViewModel::class.java, null)

    // A missing directory argument throws IllegalArgumentException here, before anything is shown;
    // an absent fetcher is passed on as null.
    val dir = requireNotNull(arguments?.getSerializable(KEY_DIR)) as File
    val fetcher : IJsonConfigFetcher? = arguments?.getParcelable(TEMPLATE_FETCHER)

    val overlayList = requireView().findViewById<RecyclerView>(R.id.overlayList)
    overlayList.layoutManager = GridLayoutManager(view.context, 3)

    showLoading(true)
    onUI({
      viewModel.getStyleWithOverlays()
    }, { (styleData, overlays) ->
      showLoading(false)
      // The click callback asks the hosting activity first and asks the fragments only if the
      // activity is not a listener or returns false; a null activity or fragment list fails the
      // comparison with true and counts as unhandled.
      overlayList.adapter = OverlayAdapter(overlays,
        itemBackground = styleData?.overlaysStyle?.itemBg,
        listener = {
          val onSelected: (IPTOverlayListListener) -> Boolean = { listener -> listener.onOverlaySelected(it) }
          val currentActivity = activity
          // The hosting activity gets the first chance, then the fragments in the flow
          val result: Boolean = (currentActivity is IPTOverlayListListener && onSelected(currentActivity))
            || activity?.supportFragmentManager?.fragments?.let { fragments ->
              checkFragmentsFlow(onSelected, fragments, IPTOverlayListListener::class.java)
            } == true
          if (!result) {
            // Reached only when no listener returned true, for example when PTOverlayListActivity
            // was started without the return-overlay flag.
            openCamera(dir, it, fetcher)
          }
        })
      // The header and background images are optional; each is skipped when the style data or its
      // field is null.
      styleData?.overlaysStyle?.header?.run {
        ml().load(this, PTMediaTarget.Into(
          requireView().findViewById<ImageView>(R.id.header)))
          .asDrawable()
      }
      styleData?.overlaysStyle?.bg?.let {
        ml().load(it, PTMediaTarget.MatchView(overlayList))
          .asDrawable()
          .get { drawable -> overlayList.background = drawable }
      }
    }, null)
  }

  private fun openCamera(dir: File, overlay: PTOverlay, fetcher: IJsonConfigFetcher?) {
    startActivity(PTCore.hub().cameraActivity(overlay, dir, fetcher))
  }
}
