/*
 * Specializes the shared base view model for PTFanCamStyle templates by handing it a
 * FanCamTemplateLoader built on the given config fetcher.
 */
package com.telrenia.module.fancammodule.gallery.support

import android.content.Context

import com.telrenia.module.fancammodule.support.FanCamTemplateLoader
import com.telrenia.module.fancammodule.types.PTFanCamStyle
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel

class PTGalleryPagerViewModel: PTBaseViewModel<PTFanCamStyle>() {
    /**
     * Each call builds a new loader around the passed fetcher.
     */
    override fun makeTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher): IPTTemplateLoader<PTFanCamStyle> {
        return FanCamTemplateLoader(templateFetcher)
    }
}
