/*
 * Backs the event pass screen with three LiveData streams: background drawable, positioned code
 * bitmap and card background bitmap. Each getter forwards to a repository built from the core
 * context and media loader, so observers see whatever the repository posts. The template comes
 * from an EventPassLoader given the JSON config fetcher.
 */
package com.telrenia.module.eventpass.pass

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.lifecycle.LiveData

import com.telrenia.module.eventpass.models.DataWrapper
import com.telrenia.module.eventpass.models.ImgSpec
import com.telrenia.module.eventpass.models.PTEventPassTemplate
import com.telrenia.module.eventpass.models.PositionedBitmap
import com.telrenia.module.eventpass.support.EventPassLoader
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel

internal class PTPassViewModel: PTBaseViewModel<PTEventPassTemplate>() {
    private val repository = PTEventPassRepository(core.context, core.mediaLoader())

    val bgData: LiveData<DataWrapper<Drawable>>
        get() = repository.bgData

    val codeData: LiveData<DataWrapper<PositionedBitmap>>
        get() = repository.codeData

    val cardBgData: LiveData<DataWrapper<Bitmap>>
        get() = repository.cardBgData

    /**
     * Each call wraps the supplied fetcher in a fresh EventPassLoader.
     */
    override fun makeTemplateLoader(
            context: Context,
            templateFetcher: IJsonConfigFetcher
    ): IPTTemplateLoader<PTEventPassTemplate> = EventPassLoader(templateFetcher)

    /**
     * The code spec is read first because loadFrame needs it; the background is then loaded before
     * the frame.
     */
    suspend fun load(bgSpec: ImgSpec, cardSpec: ImgSpec) {
        val codeSpec = repository.getCodeSpec()
        repository.loadBackground(bgSpec)
        repository.loadFrame(cardSpec, codeSpec)

    }

}
