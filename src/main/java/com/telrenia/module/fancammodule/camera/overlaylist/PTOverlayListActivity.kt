/*
 * Hosts the overlay list screen and answers the overlay selections made in it. On first creation
 * it reads the required directory, an optional template fetcher and the return-overlay flag from
 * the intent, then adds the overlay fragment built from them. Every selection finishes the
 * activity with the chosen overlay as an OK result, and the flag decides whether the caller stops
 * there.
 */
package com.telrenia.module.fancammodule.camera.overlaylist

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.telrenia.module.fancammodule.KEY_DIR
import com.telrenia.module.fancammodule.KEY_OVERLAY
import com.telrenia.module.fancammodule.KEY_RETURN_OVERLAY
import com.telrenia.module.fancammodule.KEY_TEMPLATE_FETCHER
import com.telrenia.module.fancammodule.R
import com.telrenia.module.fancammodule.overlayFragment
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseActivity
import com.telrenia.module.ptcore.withParams

import java.io.File

class PTOverlayListActivity : PTBaseActivity(), IPTOverlayListListener {

  /**
   * Set once in onCreate, and false when the intent has no such extra.
   */
  private var returnOverlay: Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_container)
    findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_24px)
    findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
      finish()
    }
    val template : IJsonConfigFetcher? = intent.getParcelableExtra(KEY_TEMPLATE_FETCHER)
    // A missing directory extra throws IllegalArgumentException before the fragment is added.
    val dir = requireNotNull(intent.getSerializableExtra(KEY_DIR)) as File
    returnOverlay = intent.getBooleanExtra(KEY_RETURN_OVERLAY, false)
    // A recreated activity gets its overlay fragment back from the fragment manager.
    if (savedInstanceState == null) supportFragmentManager
      .beginTransaction()
      .add(R.id.content, PTCore.hub().overlayFragment(dir, template))
      .commit()
  }


  override fun onOverlaySelected(overlay: PTOverlay): Boolean {
    setResult(Activity.RESULT_OK, Intent().withParams(KEY_OVERLAY to overlay))
    finish()
    // True tells the list fragment that the selection is handled; false lets it go on to other
    // listeners and possibly open the camera, even though this activity has already finished.
    return returnOverlay
  }
}
