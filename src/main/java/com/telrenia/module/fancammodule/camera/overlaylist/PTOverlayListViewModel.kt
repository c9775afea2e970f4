/*
 * Pairs a style template with the repository's overlay list, and supplies the base class with the
 * loader it uses for style templates.
 */
package com.telrenia.module.fancammodule.camera.overlaylist

import android.content.Context
import com.telrenia.module.fancammodule.support.FanCamTemplateLoader
import com.telrenia.module.fancammodule.support.PTFanCamRepository
import com.telrenia.module.fancammodule.types.PTFanCamStyle
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel

class PTOverlayListViewModel : PTBaseViewModel<PTFanCamStyle>() {

    /**
     * Built once per view model from api when the instance is created.
     */
    private val repository = PTFanCamRepository(api)

    suspend fun getStyleWithOverlays(): Pair<PTFanCamStyle?, List<PTOverlay>> {
        // The two suspending calls run one after the other, so overlays load only after the style
        // lookup returns; a null style is still paired with the overlays.
        val style = getStyleTemplate()
        val overlays = repository.getOverlays()
        return Pair(style, overlays)
    }

    override fun makeTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher): IPTTemplateLoader<PTFanCamStyle> {
        // The context parameter is not used; only the fetcher is wrapped.
        return FanCamTemplateLoader(templateFetcher)
    }
}
