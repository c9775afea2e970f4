/*
 * Runs a camera screen that shows a live preview with a selectable overlay image on top, takes a
 * picture, and then switches to an edit state where the captured bitmap sits beneath the same
 * overlay. The fragment gets its view model and location client in onCreate, wires the views in
 * onViewCreated, and starts location and the tutorial check in onResume. The current mode is
 * stored in viewModel.state, and the take-picture button reads it to act either as shutter or as
 * retake. Location fixes go to the CameraView, which attaches them to each picture; onPictureTaken
 * copies them into viewModel.location. On done, photo_container is rendered to a bitmap and saved,
 * the review screen opens, and the hosting activity finishes.
 */
package com.telrenia.module.fancammodule.camera.capture

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionManager

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.otaliastudios.cameraview.BitmapCallback
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import com.telrenia.module.fancammodule.KEY_DIR
import com.telrenia.module.fancammodule.KEY_OVERLAY
import com.telrenia.module.fancammodule.R
import com.telrenia.module.fancammodule.overlayActivityIntent
import com.telrenia.module.fancammodule.photoReviewActivity
import com.telrenia.module.fancammodule.types.PTFanCamStyle
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.media.PTMediaTarget

import kotlinx.android.synthetic.main.fragment_camera.*

import java.io.File
import java.util.concurrent.TimeUnit

class PTCameraFragment : PTBaseFragment() {

    /**
     * Stays null until the onUI block in onViewCreated fills it from the view model, so
     * nextOverlay and prevOverlay do nothing before then.
     */
    private var overlays: List<PTOverlay>? = null
    /**
     * Position of the shown overlay in overlays. indexOf gives -1 for an overlay not in the list;
     * nextOverlay then moves to 0, and prevOverlay goes from -1 to -2 and wraps to lastIndex.
     */
    private var overlayIndex = 0
    private lateinit var viewModel: PTCameraViewModel
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Set once the system location prompt has been asked for, so checkLocationPermission does not
     * ask again.
     */
    private var permissionRequested = false
    /**
     * Null until the view model returns a template, and setState loads the take and retake button
     * images only when it is set.
     */
    private var style: PTFanCamStyle? = null

    private val locationCallback = object : LocationCallback() {
        // Uses the first location in each batch, or null for an empty batch, and the CameraView
        // stamps it onto later pictures.
        override fun onLocationResult(locationResult: LocationResult) {
            val cameraView = requireView().findViewById<CameraView>(R.id.camera_view)
            cameraView.setLocation(locationResult.locations.firstOrNull())
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The overlay argument is required, and requireNotNull throws IllegalArgumentException if
        // the arguments or the overlay are missing.
        val currentOverlay = requireNotNull(requireNotNull(arguments).getParcelable<PTOverlay>(KEY_OVERLAY))
        onUI {
            val overlays = viewModel.overlays()
            // Index of the overlay passed in, so next and prev start from the one already on
            // screen.
            overlayIndex = overlays.indexOf(currentOverlay)
            this@PTCameraFragment.overlays = overlays
            style = viewModel.getStyleTemplate()

            style?.let {
                ml().load(it.cameraStyle.btnOverlays, PTMediaTarget.Into(btn_overlay_list)).asDrawable()
                ml().load(it.cameraStyle.btnDone, PTMediaTarget.Into(btn_done)).asDrawable()
                ml().load(it.cameraStyle.btnFlash, PTMediaTarget.Into(btn_flash)).asDrawable()
                ml().load(it.cameraStyle.btnSwitchCamera, PTMediaTarget.Into(btn_switch_camera))
                    .asDrawable()
            }
        }

        // Shows the passed overlay at once, without waiting for the list to load.
        showOverlay(currentOverlay)

        requireView().findViewById<Toolbar>(R.id.camera_toolbar).setNavigationIcon(R.drawable.ic_close)
        requireView().findViewById<Toolbar>(R.id.camera_toolbar).setNavigationOnClickListener {
            withAnyListener<IPTCameraListener> {
                onBack()
            }
        }

        requireView().findViewById<CameraView>(R.id.camera_view).addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {

                // The mode switches to EDIT before the bitmap is decoded. If decoding yields null,
                // image_view keeps its old content.
                setState(State.EDIT)

                viewModel.location = result.location
                result.toBitmap(object : BitmapCallback {
                    override fun onBitmapReady(bitmap: Bitmap?) {
                        bitmap?.let {
                            showPhoto(it)
                        }
                    }
                })
            }
        })

        // Binding to viewLifecycleOwner lets the CameraView open and close the camera with the
        // fragment's view.
        requireView().findViewById<CameraView>(R.id.camera_view).setLifecycleOwner(viewLifecycleOwner)
        requireView().findViewById<CameraView>(R.id.camera_view).mapGesture(Gesture.PINCH, GestureAction.ZOOM)
        requireView().findViewById<CameraView>(R.id.camera_view).mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS)

        val content = requireView().findViewById<ConstraintLayout>(R.id.content)
        content.apply {
            // Runs on every layout pass of content and replaces the overlay's touch listener each
            // time with one built from the current width and height. Size changes, such as the
            // ratio toggle, therefore reach the listener. The layout listener itself is never
            // removed.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    val overlay = requireView().findViewById<ImageView>(R.id.overlay_view)
                    overlay.setOnTouchListener(
                        CustomTouchListener(
                            this@PTCameraFragment,
                            requireView().findViewById<ConstraintLayout>(R.id.content).width,
                            requireView().findViewById<ConstraintLayout>(R.id.content).height
                        )
                    )
                }
            })
        }

        btn_switch_ratio.setOnClickListener {
            setTall(!viewModel.isTall)
        }

        btn_overlay_list.setOnClickListener {
            val intent = PTCore.hub().overlayActivityIntent(true, viewModel.dir, viewModel.templateFetcher)
            // Request code 1 is matched in onActivityResult to take the picked overlay.
            startActivityForResult(intent, 1)
        }

        btn_take_pic.setOnClickListener {
            // In EDIT this button acts as retake and returns to the live preview. Only in CAMERA
            // does it shoot.
            if (viewModel.state != State.CAMERA) {
                setState(State.CAMERA)
            } else {
                requireView().findViewById<CameraView>(R.id.camera_view).takePicture()
            }
        }

        btn_done.setOnClickListener {
            onDone()
        }

        btn_flash.setOnClickListener {
            // The button's activated flag stands for the chosen flash mode. It starts unset, so
            // the first tap sets Flash.ON.
            it.isActivated = !it.isActivated

            if (it.isActivated) {
                requireView().findViewById<CameraView>(R.id.camera_view).flash = Flash.ON
            } else {
                requireView().findViewById<CameraView>(R.id.camera_view).flash = Flash.OFF
            }
        }

        btn_switch_camera.setOnClickListener {
            // The activated flag stands for the front camera in the same way: the first tap sets
            // FRONT and the next sets BACK.
            it.isActivated = !it.isActivated

            if (it.isActivated) {
                requireView().findViewById<CameraView>(R.id.camera_view).facing = Facing.FRONT
            } else {
                requireView().findViewById<CameraView>(R.id.camera_view).facing = Facing.BACK
            }
        }

        // Sets the starting view visibility for the live preview.
        setState(State.CAMERA)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The KEY_DIR argument must be present and be a File, or this throws.
        val dir = requireNotNull(requireNotNull(arguments).getSerializable(KEY_DIR)) as File
        // The factory is needed because PTCameraViewModel takes the directory in its constructor.
        viewModel = getConfiguredViewModel(PTCameraViewModel::class.java, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return PTCameraViewModel(dir) as T
            }
        })

        // Created here so it exists before onResume and onPause use it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Updates stop on every pause and are requested again on the next resume through
        // checkLocationPermission.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                // Only RESULT_OK is handled, so a cancelled picker keeps the current overlay.
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // RESULT_OK must carry an "overlay" extra, or this throws. Next and prev
                        // carry on from the picked overlay.
                        val overlay = requireNotNull(data?.getParcelableExtra<PTOverlay>(KEY_OVERLAY))
                        // An overlay missing from the list gives index -1, and the next step from
                        // there lands on the first or last overlay.
                        overlays?.let { overlayIndex = it.indexOf(overlay) }
                        showOverlay(overlay)
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            2 -> {
                // Only the first grant result is read. An empty array, as on a cancelled request,
                // gives null and requests nothing.
                when (grantResults.getOrNull(0)) {
                    PackageManager.PERMISSION_GRANTED -> {
                        requestLocation()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        checkLocationPermission()

        // The view is counted after the check, so the first use shows the tutorial.
        onUI({
            // The count is incremented after needsToShowTutorial is read, so this check does not
            // see its own view.
            viewModel.needsToShowTutorial().also { viewModel.incrementTutorialViewCount() }
        }, { show ->
            when (show) {
                true -> {
                    requireView().findViewById<TextView>(R.id.tutorial_overlay).visibility = View.VISIBLE
                    // The tutorial hides itself after 5000 ms (unless the view is gone by then) and is
                    // marked complete so it is not shown again.
                    requireView().findViewById<TextView>(R.id.tutorial_overlay).postDelayed({
                        view?.findViewById<TextView>(R.id.tutorial_overlay)?.visibility = View.INVISIBLE
                    }, 5_000)
                    onUI { viewModel.setTutorialComplete(true) }
                }
                false -> {
                    requireView().findViewById<TextView>(R.id.tutorial_overlay).visibility = View.INVISIBLE
                }
            }
        }, null)
    }

    enum class State {
        CAMERA,
        EDIT
    }

    private fun captureBitmap(): Bitmap {
        // Uses the measured size of photo_container, so both the photo and the overlay drawn
        // inside it end up in the bitmap. A container not yet measured has size 0, and
        // createBitmap throws for that.
        val bitmap = Bitmap.createBitmap(
            photo_container.measuredWidth,
            photo_container.measuredHeight,
            Bitmap.Config.ARGB_8888
        )

        requireView().findViewById<FrameLayout>(R.id.photo_container).draw(Canvas(bitmap))
        return bitmap
    }

    private fun onDone() {

        // The save happens before currentPhoto is read. If the view model leaves currentPhoto
        // null, nothing opens and the camera screen stays.
        viewModel.savePhoto(captureBitmap())

        viewModel.currentPhoto?.let {
            startActivity(
                PTCore.hub().photoReviewActivity(
                    it,
                    viewModel.templateFetcher
                )
            )
            // Finishing the activity removes the camera screen from the back stack under the
            // review screen.
            activity?.finish()
        }
    }

    private fun showPhoto(bitmap: Bitmap) {
        // image_view is accessed with a safe call, so a bitmap that arrives after the view is gone
        // is dropped.
        image_view?.setImageBitmap(bitmap)
    }

    private fun showOverlay(overlay: PTOverlay) {
        ml().load(overlay.preview, PTMediaTarget.Into(overlay_view)).asDrawable()
    }

    /**
     * In EDIT the live preview is hidden and the still image is shown, with the overlay kept
     * visible in both modes. The flash, camera-switch and ratio buttons become INVISIBLE rather
     * than GONE, so they keep their layout space. The done button appears only in EDIT. The mode
     * is stored last, for the take-picture click to read.
     */
    private fun setState(state: State) {
        when (state) {
            State.CAMERA -> {
                image_view.visibility = View.GONE
                camera_view.visibility = View.VISIBLE
                overlay_view.visibility = View.VISIBLE
                btn_done.visibility = View.GONE
                btn_switch_ratio.visibility = View.VISIBLE
                btn_take_pic.visibility = View.VISIBLE
                btn_overlay_list.visibility = View.VISIBLE
                btn_flash.visibility = View.VISIBLE
                btn_switch_camera.visibility = View.VISIBLE

                style?.let {
                    val url = it.cameraStyle?.btnTakePic
                    url?.let {
                        ml().load(it, PTMediaTarget.Into(btn_take_pic)).asDrawable()
                    }
                }
            }
            State.EDIT -> {
                image_view.visibility = View.VISIBLE
                camera_view.visibility = View.GONE
                overlay_view.visibility = View.VISIBLE

                btn_done.visibility = View.VISIBLE
                btn_switch_ratio.visibility = View.INVISIBLE

                btn_take_pic.visibility = View.VISIBLE
                btn_overlay_list.visibility = View.VISIBLE


                btn_flash.visibility = View.INVISIBLE
                btn_switch_camera.visibility = View.INVISIBLE

                style?.let {
                    val url = it.cameraStyle?.btnRetakePic
                    url?.let {
                        ml().load(it, PTMediaTarget.Into(btn_take_pic)).asDrawable()
                    }
                }
            }
        }

        viewModel.state = state
    }

    private fun setTall(tall: Boolean) {

        // Works on a copy of content's constraints. Starting the delayed transition before applyTo
        // makes the change animate.
        val constraintSet = ConstraintSet()
        constraintSet.clone(content)

        TransitionManager.beginDelayedTransition(content)

        when {
            tall -> {

                btn_take_pic.setBackgroundResource(R.drawable.background_white_circle_border)

                constraintSet.apply {
                    // A null ratio lets photo_container fill the space its constraints allow. The
                    // overlay gets an 80 dp bottom margin, and the button now offers going back to
                    // 1:1.
                    setDimensionRatio(R.id.photo_container, null)
                }

                //Overlay
                (overlay_view.layoutParams as FrameLayout.LayoutParams).run {
                    // For example, at density 2.625 this is 80 × 2.625 = 210 px. Without display
                    // metrics it is 80.
                    val px = 80.dpToPx(context?.resources?.displayMetrics)
                    bottomMargin = px
                    overlay_view.layoutParams = this
                }

                btn_switch_ratio.setText(R.string._1_1)
            }
            !tall -> {

                btn_take_pic.setBackgroundResource(R.drawable.background_grey_circle_border)

                constraintSet.apply {
                    // The square mode forces a 1:1 container and removes the overlay margin. The
                    // button then offers the tall mode.
                    setDimensionRatio(R.id.photo_container, "1:1")
                }

                //Overlay
                (overlay_view.layoutParams as FrameLayout.LayoutParams).run {
                    bottomMargin = 0
                    overlay_view.layoutParams = this
                }

                btn_switch_ratio.setText(R.string.tall)
            }
        }
        constraintSet.applyTo(content)
        // Stored so the ratio button knows which mode to switch to next.
        viewModel.isTall = tall
    }

    /**
     * Steps forward and wraps around. With three overlays, index 2 goes back to 0.
     */
    fun nextOverlay() {
        overlays?.let {
            overlayIndex++

            if (overlayIndex > it.lastIndex) {
                overlayIndex = 0
            }

            ml().load(it[overlayIndex].preview, PTMediaTarget.Into(overlay_view)).asDrawable()
        }
    }

    /**
     * Steps backward and wraps around. Index 0 goes to lastIndex.
     */
    fun prevOverlay() {
        overlays?.let {
            overlayIndex--

            if (overlayIndex < 0) {
                overlayIndex = it.lastIndex
            }

            ml().load(it[overlayIndex].preview, PTMediaTarget.Into(overlay_view)).asDrawable()
        }
    }

    /**
     * Without fine location the fragment asks once, and the answer arrives in
     * onRequestPermissionsResult under code 2. With the permission it starts updates right away.
     */
    private fun checkLocationPermission() {
        when {
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED -> {

                // The system prompt is requested at most once per fragment instance, because
                // permissionRequested is never reset. Later resumes without the permission request
                // no location.
                if (permissionRequested) {
                    return
                }

                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    2
                )
                permissionRequested = true
            }
            else -> {
                requestLocation()
            }
        }
    }

    /**
     * Both callers reach this only after the fine location permission is granted, either from
     * checkSelfPermission or from the grant result.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocation() {
        // Asks for high-accuracy fixes every 30 minutes. Callbacks arrive on the main looper,
        // where locationCallback touches views.
        fusedLocationClient.requestLocationUpdates(
            LocationRequest.create()
                .setInterval(TimeUnit.MINUTES.toMillis(30))
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY), locationCallback, Looper.getMainLooper()
        )
    }
}

/**
 * Multiplies by density and truncates toward zero. For example, 3 dp at density 1.5 gives 4.5,
 * which becomes 4. Null metrics count as density 1.
 */
internal fun Int.dpToPx(displayMetrics: DisplayMetrics?): Int {
    return (this * (displayMetrics?.density ?: 1f)).toInt()
}
