/*
 * Holds the camera screen's state and data work: the last saved photo, layout and screen flags,
 * the device location and a memoised overlay list. Tutorial progress is kept in the PTCore cache
 * under two keys. savePhoto writes a bitmap as a JPEG into dir and tags it with GPS EXIF when a
 * location is set. overlays() loads from the repository once and then reuses the list.
 */
package com.telrenia.module.fancammodule.camera.capture

import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.telrenia.module.fancammodule.support.FanCamTemplateLoader
import com.telrenia.module.fancammodule.support.PTFanCamRepository
import com.telrenia.module.fancammodule.types.PTFanCamStyle
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptcore.models.PTImage
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.UUID

internal const val TUTORIAL_OVERLAY = "fanCamOverlayTutorial"
internal const val TUTORIAL_VIEW_COUNT = "fanCamTutorialViewCt"

class PTCameraViewModel(val dir: File) : PTBaseViewModel<PTFanCamStyle>() {

    internal var currentPhoto: PTPhoto? = null
    internal var isTall: Boolean = false
    private var overlays: List<PTOverlay>? = null
    internal var state: PTCameraFragment.State = PTCameraFragment.State.CAMERA
    internal var location: Location? = null

    private val repository = PTFanCamRepository(api)
    private val cache = PTCore.core.cache

    override fun makeTemplateLoader(
        context: Context,
        templateFetcher: IJsonConfigFetcher
    ): IPTTemplateLoader<PTFanCamStyle> {
        return FanCamTemplateLoader(templateFetcher)
    }

    /********************/
    /** Tutorial Logic **/
    /********************/

    suspend fun needsToShowTutorial(): Boolean {
        // A stored count under 15 marks the tutorial done. A missing count or one of 15 or more
        // marks it not done and resets the count to 0, so the tutorial shows again.
        if (cache.has(TUTORIAL_VIEW_COUNT) && cache.getInt(TUTORIAL_VIEW_COUNT) < 15) {
            setTutorialComplete(true)
        }else{
            setTutorialComplete(false)
            resetTutorialViewCount()
        }

        // Once the flag has been stored above, this is true only after the reset branch, e.g.
        // count 15 → flag false → returns true.
        return cache.has(TUTORIAL_OVERLAY) && !cache.getBoolean(
            TUTORIAL_OVERLAY
        )
    }

    suspend fun setTutorialComplete(isComplete: Boolean) {
        cache.storeBoolean(TUTORIAL_OVERLAY, isComplete)
    }

    suspend fun incrementTutorialViewCount() {
        // Feeds the threshold above: a count of 14 becomes 15, so the next check resets it and
        // shows the tutorial.
        val showCount = cache.getInt(TUTORIAL_VIEW_COUNT) + 1
        cache.storeInt(TUTORIAL_VIEW_COUNT, showCount)
    }

    suspend fun resetTutorialViewCount() {
        cache.storeInt(TUTORIAL_VIEW_COUNT, 0)
    }

    /****************/
    /** Photo Data **/
    /****************/

    fun savePhoto(bmp: Bitmap) {
        try {
            if (!dir.exists()) {
                dir.mkdirs()
            }

            // A random UUID name avoids overwriting earlier photos in the same directory.
            val photo = File(dir.canonicalPath + "/" + UUID.randomUUID().toString() + ".jpg")

            photo.createNewFile()
            // use closes the stream after compressing at quality 90, and currentPhoto is set
            // before the EXIF step.
            FileOutputStream(photo).use { out ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)
                val uri = Uri.fromFile(photo)
                currentPhoto = PTPhoto(PTImage.FromUri(uri), Date(), null, photo)
            }
            // write location data if possible
            location?.apply {
                // This runs after the stream has closed, so ExifInterface reads and rewrites a
                // complete JPEG.
                val exif = ExifInterface(photo.canonicalPath)
                exif.setLatLong(this.latitude, this.longitude)
                exif.saveAttributes()
            }
        } catch (e: IOException) {
            error(e, "Failed to save the photo")
        }
    }

    /********************/
    /** Overlays Data **/
    /********************/

    suspend fun overlays(): List<PTOverlay> {
        // The first call fetches and caches the list. If the fetch throws, nothing is cached, so
        // the next call tries again.
        return overlays ?: repository.getOverlays().also {
            overlays = it
        }
    }

}
