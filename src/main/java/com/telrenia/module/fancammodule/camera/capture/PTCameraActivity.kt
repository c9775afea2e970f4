/*
 * Hosts the fan-cam capture screen. onCreate reads the overlay, the photo directory and an
 * optional template fetcher from the launching intent, hides the shared toolbar, asks the PTCore
 * hub for a camera fragment and adds it to the content container. As the IPTCameraListener, onBack
 * closes the activity.
 */
package com.telrenia.module.fancammodule.camera.capture

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.telrenia.module.fancammodule.KEY_DIR
import com.telrenia.module.fancammodule.KEY_OVERLAY
import com.telrenia.module.fancammodule.KEY_TEMPLATE_FETCHER
import com.telrenia.module.fancammodule.R
import com.telrenia.module.fancammodule.cameraFragment
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseActivity
import java.io.File

/**
 * Facilitates the taking of photos with the camera for a given overlay style.
 */
class PTCameraActivity : PTBaseActivity(), IPTCameraListener {

    override fun onBack() {
        finish()
    }

    //------------------------------------------------------------------------------------
    // region Lifecycle methods
    //------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        // requireNotNull throws if the overlay or directory extra is missing, so callers must
        // always supply both, while a missing template extra just passes null.
        val overlay: PTOverlay = requireNotNull(intent.getParcelableExtra(KEY_OVERLAY))
        val dir: File = requireNotNull(intent.getSerializableExtra(KEY_DIR) as File?)
        val template: IJsonConfigFetcher? = intent.getParcelableExtra(KEY_TEMPLATE_FETCHER)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The camera fills the whole container, so the toolbar is hidden.
        toolbar.visibility = View.GONE
        val fragment = PTCore.hub().cameraFragment(overlay, dir, template)
        // A recreated activity gets its camera fragment back from the fragment manager.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .add(R.id.content, fragment)
                .commit()
    }

    // endregion

}
