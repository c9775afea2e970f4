/*
 * Extension functions on PTHub that build the intents and fragments of the fan camera flow,
 * passing their inputs under the KEY constants below. Activities get the optional template fetcher
 * as an intent extra under KEY_TEMPLATE_FETCHER. Fragments get it in a fresh arguments bundle, and
 * withParams is applied afterwards with the remaining values.
 */
package com.telrenia.module.fancammodule

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.telrenia.module.fancammodule.camera.capture.PTCameraActivity
import com.telrenia.module.fancammodule.camera.capture.PTCameraFragment
import com.telrenia.module.fancammodule.camera.overlaylist.PTOverlayListActivity
import com.telrenia.module.fancammodule.camera.overlaylist.PTOverlayListFragment
import com.telrenia.module.fancammodule.camera.review.PTPhotoReviewActivity
import com.telrenia.module.fancammodule.gallery.PTBaseGalleryFragment
import com.telrenia.module.fancammodule.gallery.PTGalleryFragment
import com.telrenia.module.fancammodule.gallery.PTGalleryPagerFragment
import com.telrenia.module.fancammodule.types.GalleryMode
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.base.TEMPLATE_FETCHER
import com.telrenia.module.ptcore.withParams

import java.io.File

import kotlin.reflect.full.primaryConstructor

fun PTHub.cameraActivity(
    selectedOverlay: PTOverlay,
    workDir: File,
    templateFetcher: IJsonConfigFetcher? = null,
): Intent = Intent(context, PTCameraActivity::class.java)
    .withParams(KEY_DIR to workDir, KEY_OVERLAY to selectedOverlay)
    .putExtra(KEY_TEMPLATE_FETCHER, templateFetcher)

fun PTHub.cameraFragment(
    selectedOverlay: PTOverlay,
    workDir: File,
    templateFetcher: IJsonConfigFetcher? = null,
): PTCameraFragment {
    // The reflective call needs a primary constructor that takes no arguments;
    // primaryConstructor!! throws if the class has none. The result of withParams is cast back to
    // the concrete fragment type.
    val fragment: PTBaseFragment = PTCameraFragment::class.primaryConstructor!!.call()
    // Fragments receive the template fetcher through their arguments bundle
    if (templateFetcher != null) {
        // Fragments read the fetcher under TEMPLATE_FETCHER, not under KEY_TEMPLATE_FETCHER.
        // Arguments are set only when a fetcher is given.
        fragment.arguments = Bundle().apply { putParcelable(TEMPLATE_FETCHER, templateFetcher) }
    }
    return fragment.withParams(KEY_DIR to workDir, KEY_OVERLAY to selectedOverlay) as PTCameraFragment
}

/**
 * The result is a subdirectory of the app cache; building the File does not create the directory
 * on disk.
 */
fun Context.defaultDir(): File = File(cacheDir, "fanCam")

fun PTHub.galleryFragment(
    galleryMode: GalleryMode? = null,
    workDir: File = context.defaultDir(),
    templateFetcher: IJsonConfigFetcher? = null
): PTBaseGalleryFragment {
    // A given mode yields the single gallery fragment. A null mode yields the pager fragment,
    // which is still given KEY_GALLERY_MODE paired with the null value.
    if (galleryMode != null) {
        val fragment: PTBaseFragment = PTGalleryFragment::class.primaryConstructor!!.call()
        if (templateFetcher != null) {
            fragment.arguments = Bundle().apply { putParcelable(TEMPLATE_FETCHER, templateFetcher) }
        }
        return fragment.withParams(KEY_DIR to workDir, KEY_GALLERY_MODE to galleryMode) as PTBaseGalleryFragment
    }
    val fragment: PTBaseFragment = PTGalleryPagerFragment::class.primaryConstructor!!.call()
    if (templateFetcher != null) {
        fragment.arguments = Bundle().apply { putParcelable(TEMPLATE_FETCHER, templateFetcher) }
    }
    return fragment.withParams(KEY_DIR to workDir, KEY_GALLERY_MODE to galleryMode) as PTBaseGalleryFragment
}

/**
 * The returnOverlay flag goes under KEY_RETURN_OVERLAY together with the directory; unlike
 * overlayFragment, workDir has no default here.
 */
fun PTHub.overlayActivityIntent(
    returnOverlay: Boolean,
    workDir: File,
    templateFetcher: IJsonConfigFetcher? = null,
): Intent =
    Intent(context, PTOverlayListActivity::class.java).withParams(KEY_RETURN_OVERLAY to returnOverlay, KEY_DIR to workDir)
        .putExtra(KEY_TEMPLATE_FETCHER, templateFetcher)

/**
 * Follows the same arguments-bundle pattern as cameraFragment, with the directory as the only
 * parameter.
 */
fun PTHub.overlayFragment(
    workDir: File = context.defaultDir(),
    templateFetcher: IJsonConfigFetcher? = null,
): PTOverlayListFragment {
    val fragment: PTBaseFragment = PTOverlayListFragment::class.primaryConstructor!!.call()
    if (templateFetcher != null) {
        fragment.arguments = Bundle().apply { putParcelable(TEMPLATE_FETCHER, templateFetcher) }
    }
    return fragment.withParams(KEY_DIR to workDir) as PTOverlayListFragment
}

/**
 * The photo goes under KEY_PHOTO together with the optional fetcher extra.
 */
fun PTHub.photoReviewActivity(
    photo: PTPhoto,
    templateFetcher: IJsonConfigFetcher? = null
): Intent =
    Intent(context, PTPhotoReviewActivity::class.java).withParams(KEY_PHOTO to photo).putExtra(KEY_TEMPLATE_FETCHER, templateFetcher)

// Keys for passing parameters as extras
const val KEY_OVERLAY = "overlay"
/**
 * Every builder above passes the working directory under this key, except photoReviewActivity.
 */
const val KEY_DIR = "dir"
const val KEY_RETURN_OVERLAY = "retOverlay"
const val KEY_PHOTO = "photo"
const val KEY_GALLERY_MODE = "galleryMode"
const val KEY_TEMPLATE_FETCHER = "template"
