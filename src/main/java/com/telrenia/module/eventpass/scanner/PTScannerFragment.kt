/*
 * Sets up the preview surface, flash toggle and close button when the view is created, then loads
 * the style template through PTScannerViewModel and applies it. The camera is opened on resume,
 * after the permission request when needed, and released on pause. The surface callbacks start or
 * stop the preview once both the camera and the surface exist. In onPreviewFrame, the decoding and
 * scanned flags allow one decode in flight and one reported code per resume.
 */
package com.telrenia.module.eventpass.scanner

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.telrenia.module.eventpass.R
import com.telrenia.module.eventpass.interfaces.IPTScannerHandler
import com.telrenia.module.eventpass.models.CodeType
import com.telrenia.module.eventpass.models.PTEventPassTemplate
import com.telrenia.module.eventpass.support.EventPassLoader
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.base.PTBaseViewModel
import com.telrenia.module.ptcore.logging.warn
import com.telrenia.module.ptcore.media.PTMediaTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The scanner: the camera preview under the template's frame, with flash and close buttons. Each
 * preview frame is decoded with ZXing for the codes of the template's format filter; the first
 * decoded code of each visit goes to IPTScannerHandler.onScanned.
 */
class PTScannerFragment : PTBaseFragment(), Camera.PreviewCallback, SurfaceHolder.Callback {

    private lateinit var viewModel: PTScannerViewModel
    /**
     * Defaults used until the style template is applied, and kept when it fails to load.
     */
    private var template = PTEventPassTemplate.PTScannerTemplate()
    private var camera: Camera? = null
    private var surface: SurfaceHolder? = null
    /**
     * True while a frame is being decoded, so preview frames keep arriving without queuing
     * decodes.
     */
    private var decoding = false
    /**
     * Set by the first decoded code and reset in onResume; it blocks further reports until then.
     */
    private var scanned = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.eventpass_scanner, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = getConfiguredViewModel<PTScannerViewModel>()
        view.findViewById<SurfaceView>(R.id.scannerPreview).holder.addCallback(this)
        view.findViewById<View>(R.id.flashButton).setOnClickListener {
            it.isSelected = !it.isSelected
            // Camera parameters are read, changed and written back as a whole. With no camera
            // open, the button only toggles its selected state.
            camera?.let { c -> c.parameters = c.parameters.apply { flashMode = if (it.isSelected) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF } }
        }
        view.findViewById<View>(R.id.closeButton).setOnClickListener { parentFragmentManager.popBackStack() }
        // Without a template (or when it fails to load) the scanner keeps its defaults.
        onUI({ viewModel.getStyleTemplate()?.scannerTemplate ?: template }, { applyTemplate(view, it) },
            { warn(it); applyTemplate(view, template) })
    }

    private fun applyTemplate(view: View, scanner: PTEventPassTemplate.PTScannerTemplate) {
        template = scanner
        scanner.overlay?.let { ml().load(it, PTMediaTarget.Into(view.findViewById<ImageView>(R.id.scannerFrame))).asDrawable() }
        scanner.flashlightButton?.styleButton(view.findViewById(R.id.flashButton))
        // The close button is hidden unless the template allows going back.
        view.findViewById<View>(R.id.closeButton).visibility = if (scanner.allowBackNavigation) View.VISIBLE else View.GONE
    }

    /** Each visit of the screen reports one code. */
    override fun onResume() {
        super.onResume()
        scanned = false
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PERMISSION_GRANTED) openCamera()
        else requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result, as from a cancelled request, or a denial leaves the camera closed until
        // the next resume asks again.
        if (requestCode == CAMERA_REQUEST && grantResults.firstOrNull() == PERMISSION_GRANTED) openCamera()
    }

    override fun onPause() {
        // The callback is removed before release so that no frame reaches a released camera.
        // Nulling the field lets openCamera open it again on the next resume.
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        super.onPause()
    }

    private fun openCamera() {
        // Both onResume and the permission result can call this; the guard prevents a second open.
        if (camera != null) return
        // Camera.open throws RuntimeException when the camera is busy or unavailable; the scanner
        // then stays without a preview.
        camera = try { Camera.open() } catch (e: RuntimeException) { warn(e); null }
        camera?.apply {
            // Rotates only the displayed preview by 90 degrees; the bytes passed to onPreviewFrame
            // keep the sensor's orientation.
            setDisplayOrientation(90)
            setPreviewCallback(this@PTScannerFragment)
        }
        // If the surface already exists, the preview starts here; otherwise surfaceCreated starts
        // it.
        surface?.let { startPreview(it) }
    }

    private fun startPreview(holder: SurfaceHolder) {
        camera?.apply {
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surface = holder
        startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surface = null
        camera?.stopPreview()
    }

    /** Decodes one frame at a time off the main thread; frames that arrive meanwhile are dropped. */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        if (decoding || scanned) return
        decoding = true
        // Read from the current parameters, so the bytes are interpreted with the preview's
        // configured dimensions.
        val size = camera.parameters.previewSize
        // Captured so that the code type reported is the one the frame was decoded with.
        val filter = template.formatFilter
        onUI({ withContext(Dispatchers.Default) { decode(data, size.width, size.height, filter) } }, { payload ->
            decoding = false
            // Only a non-null payload on a visit with no report yet is sent; a null result just
            // lets the next frame be tried.
            if (payload != null && !scanned) {
                scanned = true
                onHandlerMessage<IPTScannerHandler>(withActivity = true, withFragment = true) { onScanned(payload, filter) }
            }
        }, { decoding = false; warn(it) })
    }

    private fun decode(nv21: ByteArray, width: Int, height: Int, filter: CodeType): String? {
        // A new reader for each frame, limited to the filter's formats. TRY_HARDER gives up speed
        // for a more thorough search.
        val reader = MultiFormatReader().apply {
            setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to filter.formats.toList(), DecodeHintType.TRY_HARDER to true))
        }
        // Uses the whole frame as the crop. For NV21, the first width × height bytes are the
        // luminance plane that this source reads.
        val source = PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false)
        return try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        }
    }

    private companion object {
        const val CAMERA_REQUEST = 7301
    }
}

/**
 * Builds its templates with EventPassLoader over the given fetcher.
 */
internal class PTScannerViewModel : PTBaseViewModel<PTEventPassTemplate>() {
    override fun makeTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher): IPTTemplateLoader<PTEventPassTemplate> =
        EventPassLoader(templateFetcher)
}
