/*
 * Talks to the fan-cam endpoints for the current event: it fetches photos and overlays, uploads a
 * photo and keeps the upload-permission answer in the core cache. Each remote call sends the
 * mobile app id, an event id, os(), deviceId() and qr(), then awaits the result. Raw results
 * become PTPhoto or PTOverlay objects, with asset URLs resolved through getFixedUrl. Only a
 * successful upload marks the file in photoStorage.
 */
package com.telrenia.module.fancammodule.support

import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.fancammodule.types.RawOverlay
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.repositories.PTRepository
import com.telrenia.module.ptcore.api.types.raw.Asset
import com.telrenia.module.ptcore.models.PTImage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException
import java.io.File
import java.util.Date

// Resolves the {MobileAppId} placeholder in the asset's URL.
fun Asset.getFixedUrl(): String? {
    return URL?.replace("{MobileAppId}", PTCore.core.mobileAppId)
}

class PTFanCamRepository(private val api: PTApi) : PTRepository(api) {
    private val photoStorage = PhotoStorage()

    private val cacheProvider = PTCore.core.cache

    private val fanCamApi = retrofit().create(PTFanCamAPI::class.java)

    private fun Asset?.toImage(): PTImage =
        PTImage.FromUrl(requireNotNull(this?.getFixedUrl()))

    private fun Asset?.toImageOrNull(): PTImage? = this?.getFixedUrl()?.let { PTImage.FromUrl(it) }

    /**
     * Preview and portrait use toImage, which throws if the asset or its URL is null; a missing
     * landscape asset only yields null.
     */
    private fun RawOverlay.toOverlay() = PTOverlay(
        preview = previewAsset.toImage(),
        portrait = portraitAsset.toImage(),
        landscape = landscapeAsset.toImageOrNull()
    )

    suspend fun getEventPhotos(): List<PTPhoto> {

        // Photos are looked up by api.platformEventId, while overlays and uploads use eventId().
        return fanCamApi.getPhotos(
            PTCore.core.mobileAppId,
            api.platformEventId,
            os(),
            deviceId(),
            qr()
        )
            .await()
            .map {
                // The timestamp is the time of mapping, not a server value, and one null imageUrl
                // makes requireNotNull fail the whole list.
                PTPhoto(
                    PTImage.FromUrl(requireNotNull(it.imageUrl)),
                    Date(),
                    null,
                    null
                )
            }
    }

    suspend fun getEventPhotosAsFlow(): Flow<List<PTPhoto>> {
        // The flow is cold, so each collection repeats the fetch and emits one list.
        return flow { emit(getEventPhotos()) }
    }

    suspend fun getOverlays(): List<PTOverlay> {

        return fanCamApi.getOverlays(
            PTCore.core.mobileAppId,
            eventId(),
            os(),
            deviceId(),
            qr()
        )
            .await()
            .map { it.toOverlay() }
    }

    suspend fun needsToAskUploadPermission(): Boolean {
        // Storing false keeps this returning true, so only a granted permission stops the prompt.
        return !cacheProvider.getBoolean("upload_permission")
    }

    suspend fun rememberUploadPermission(uploadPermitted: Boolean) {
        cacheProvider.storeBoolean("upload_permission", uploadPermitted)
    }

    suspend fun uploadPhoto(photoFile: File) {
        val requestFile: RequestBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), photoFile)

        // The server receives the file in the form field "picture", under the file's own name.
        val multipartBody: MultipartBody.Part =
            MultipartBody.Part.createFormData("picture", photoFile.name, requestFile)

        val response = fanCamApi.postPhoto(
            PTCore.core.mobileAppId,
            eventId(),
            multipartBody,
            os(),
            deviceId(),
            qr()
        ).await()
        // A failed upload leaves the file unmarked in photoStorage and throws to the caller.
        if (!response.isSuccessful)
            throw HttpException(response)

        photoStorage.markPhotoAsStored(photoFile, true)
    }
}
