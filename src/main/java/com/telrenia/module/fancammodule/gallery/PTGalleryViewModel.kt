/*
 * Supplies photos for one gallery mode, from event photos fetched through the repository, local
 * files in dir watched by PhotoFileObserver, or both. getPhotoChannel gives a flow that follows
 * updates, and getPhotoList gives a one-time snapshot. When the view model is cleared, the
 * observer is shut down.
 */
package com.telrenia.module.fancammodule.gallery

import android.content.Context

import androidx.lifecycle.LifecycleObserver

import com.telrenia.module.fancammodule.gallery.support.PhotoFileObserver
import com.telrenia.module.fancammodule.support.FanCamTemplateLoader
import com.telrenia.module.fancammodule.support.PTFanCamRepository
import com.telrenia.module.fancammodule.types.GalleryMode
import com.telrenia.module.fancammodule.types.GalleryStyle
import com.telrenia.module.fancammodule.types.PTFanCamStyle
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel

import java.io.File

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class PTGalleryViewModel(
    private val mode: GalleryMode,
    dir: File,
) : PTBaseViewModel<PTFanCamStyle>(), LifecycleObserver {

    /**
     * The style starts as GRID.
     */
    internal var style: GalleryStyle = GalleryStyle.GRID

    private val fileObserver = PhotoFileObserver(dir)
    /**
     * api comes from PTBaseViewModel.
     */
    private val repository: PTFanCamRepository = PTFanCamRepository(api)

    suspend fun getPhotoChannel(): Flow<List<PTPhoto>> {
        return when (mode) {
            // combine waits until both flows have emitted, then re-emits whenever either one
            // changes, using the latest value of the other. For example, 2 event photos and 1
            // local file give 3 items, with the event photos first.
            GalleryMode.ALL -> repository.getEventPhotosAsFlow().combine(fileObserver.getChannel()) { a, b ->
                a + b
            }
            GalleryMode.ONSITE -> repository.getEventPhotosAsFlow()
            GalleryMode.MINE -> fileObserver.getChannel()
        }
    }

    suspend fun getPhotoList(): List<PTPhoto> {
        return when (mode) {
            // Unlike the flow, this list puts local files before event photos.
            GalleryMode.ALL -> mutableListOf<PTPhoto>().apply {
                addAll(fileObserver.readFiles())
                addAll(repository.getEventPhotos())
            }
            GalleryMode.ONSITE -> repository.getEventPhotos()
            GalleryMode.MINE -> fileObserver.readFiles()
        }
    }

    override fun makeTemplateLoader(
        context: Context,
        templateFetcher: IJsonConfigFetcher,
    ): IPTTemplateLoader<PTFanCamStyle> {
        return FanCamTemplateLoader(templateFetcher)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops watching dir and the observer's worker thread once the ViewModel is cleared, so the
        // observer does not outlive it.
        fileObserver.stopWatching()
        fileObserver.dispatcher.close()
    }
}
