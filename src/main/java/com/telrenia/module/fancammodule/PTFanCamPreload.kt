/*
 * Preloads media for a fan-cam feature: the base preload class gets a fan-cam style loader from
 * getTemplateLoader and later passes the resulting style to handleTemplate. That method queues
 * overlay images from the repository first, then the style's button and background images, then
 * event photos, handing each to one loader as PTMedia.
 */
package com.telrenia.module.fancammodule

import android.content.Context
import com.telrenia.module.fancammodule.support.FanCamTemplateLoader
import com.telrenia.module.fancammodule.support.PTFanCamRepository
import com.telrenia.module.fancammodule.types.PTFanCamStyle
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.models.PTMedia
import com.telrenia.module.ptcore.preload.PTTemplatePreload

class PTFanCamPreload(templateFetcher: IJsonConfigFetcher?) :
    PTTemplatePreload<PTFanCamStyle>(templateFetcher) {

    override fun getTemplateLoader(
        context: Context,
        templateFetcher: IJsonConfigFetcher
    ): IPTTemplateLoader<PTFanCamStyle> {
        return FanCamTemplateLoader(templateFetcher)
    }

    /**
     * Built once per instance from api(), so both repository calls below use the same repository.
     */
    private val repository = PTFanCamRepository(api())
    override suspend fun handleTemplate(template: PTFanCamStyle?) {
        val loader = ml()
        // Landscape is optional for each overlay, so only preview and portrait are queued for
        // every overlay.
        repository.getOverlays().forEach { overlay ->
            loader.preload(PTMedia(overlay.preview))
            loader.preload(PTMedia(overlay.portrait))
            overlay.landscape?.let { loader.preload(PTMedia(it)) }
        }
        // A null template skips only these style assets, while overlays and event photos are still
        // preloaded.
        template?.let {
            loader.preload(PTMedia(it.cameraStyle.btnDelete))
            loader.preload(PTMedia(it.cameraStyle.btnDone))
            loader.preload(PTMedia(it.cameraStyle.btnFlash))
            loader.preload(PTMedia(it.cameraStyle.btnOverlays))
            loader.preload(PTMedia(it.cameraStyle.btnSwitchCamera))
            loader.preload(PTMedia(it.cameraStyle.btnRetakePic))
            loader.preload(PTMedia(it.cameraStyle.btnTakePic))
            loader.preload(PTMedia(it.cameraStyle.btnShare))
            // Unlike the eight buttons above, these four images are queued only when present.
            it.cameraStyle.bg?.let { loader.preload(PTMedia(it)) }
            it.overlaysStyle.bg?.let { loader.preload(PTMedia(it)) }
            it.overlaysStyle.header?.let { loader.preload(PTMedia(it)) }
            it.overlaysStyle.itemBg?.let { loader.preload(PTMedia(it)) }
        }
        repository.getEventPhotos().forEach { photo ->
            loader.preload(PTMedia(photo.image))
        }
    }

}
