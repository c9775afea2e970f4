/*
 * Backs the fan-cam photo review screen: uploads, deletes or checks the stored copy of one photo,
 * records the upload-permission choice through the repository, and decides when to show a review
 * tutorial. Tutorial state lives in two core cache keys, a view count and a completion flag, which
 * needsToShowTutorial rewrites on every call before reading the flag back.
 */
package com.telrenia.module.fancammodule.camera.review

import androidx.lifecycle.ViewModel
import com.telrenia.module.fancammodule.support.PTFanCamRepository
import com.telrenia.module.fancammodule.support.PhotoStorage
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptcore.logging.warn

private const val FAN_CAM_MAX_SHOWN_COUNT = 15

private const val KEY_FAN_CAM_SHOWN_COUNT = "fanCamReviewTutorialViewCt"
private const val KEY_FAN_CAM_REVIEW_TUTORIAL = "fanCamReviewTutorial"

class PTPhotoReviewViewModel : ViewModel() {
	private val repository = PTFanCamRepository(PTCore.core.getApiForEvent())
	private val cacheProvider = PTCore.core.cache
	private val photoStorage = PhotoStorage()

	internal lateinit var moduleConfigId: String
	/**
	 * Must be assigned before uploadPhoto, isFileUploaded or deletePhoto run, since reading an
	 * unset lateinit property throws.
	 */
	internal lateinit var photo: PTPhoto

	suspend fun uploadPhoto() {
		// A photo without a local file uploads nothing and returns normally.
		photo.localFile?.let {
			repository.uploadPhoto(it)
		}
	}

	suspend fun rememberUploadPermission(uploadPermitted: Boolean) {
		repository.rememberUploadPermission(uploadPermitted)
	}

	/**
	 * False when there is no local file; otherwise the photo storage decides.
	 */
	suspend fun isFileUploaded() = photo.localFile?.let { photoStorage.hasPhoto(it) } ?: false
	suspend fun needsToAskUploadPermission() = repository.needsToAskUploadPermission()
	fun deletePhoto() {
		if (photo.hasFile()) {
			if (!photo.deleteFile()) {
				error("Failed to delete existing photo")
			}
		} else {
			warn("Trying to delete nonexisting photo")
		}
	}

	suspend fun needsToShowTutorial(): Boolean {
		// While the stored view count is below the limit the tutorial is marked complete;
		// otherwise (or with no count stored) it is marked incomplete and the count starts over
		if (cacheProvider.has(KEY_FAN_CAM_SHOWN_COUNT)) {
			// Example: a stored count of 3 stores true, so the flag read below makes this return
			// false; a count of 15 or no count stores false, resets the count to 0 and returns
			// true.
			if (cacheProvider.getInt(KEY_FAN_CAM_SHOWN_COUNT) < FAN_CAM_MAX_SHOWN_COUNT) {
				setTutorialComplete(true)
			} else {
				setTutorialComplete(false)
				resetTutorialViewCount()
			}
		} else {
			setTutorialComplete(false)
			resetTutorialViewCount()
		}

		if (cacheProvider.has(KEY_FAN_CAM_REVIEW_TUTORIAL)) {
			val hasTutorialBeenViewed = cacheProvider.getBoolean(KEY_FAN_CAM_REVIEW_TUTORIAL)
			return !hasTutorialBeenViewed
		}

		return false
	}

	suspend fun incrementTutorialViewCount() {
		// Reads then rewrites the count, so each call raises it by one; reaching 15 makes the next
		// needsToShowTutorial call show the tutorial and restart the count at 0.
		cacheProvider.getInt(KEY_FAN_CAM_SHOWN_COUNT).let { tutorialViewCount ->
			cacheProvider.storeInt(KEY_FAN_CAM_SHOWN_COUNT, tutorialViewCount + 1)
		}
	}

	suspend fun resetTutorialViewCount() {
		cacheProvider.storeInt(KEY_FAN_CAM_SHOWN_COUNT, 0)
	}

	suspend fun setTutorialComplete(isComplete: Boolean) {
		cacheProvider.storeBoolean(KEY_FAN_CAM_REVIEW_TUTORIAL, isComplete)
	}
}
