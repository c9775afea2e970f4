package com.telrenia.module.scantowin

import android.content.Context
import android.graphics.Color

import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTMedia
import com.telrenia.module.scantowin.api.PTScanToWinRepository
import com.telrenia.module.scantowin.api.ScanToWinLoader
import com.telrenia.module.scantowin.models.PTScanToWin
import com.telrenia.module.scantowin.models.PTScanToWinResult

/**
 * Main view model for ScanToWin module.
 *
 * This view model tries to load the template using [IPTTemplateLoader];
 * if none is available, the local, default template will be used.
 */
class PTScanToWinViewModel : PTBaseViewModel<PTScanToWin>() {

    /**
     * Unique identifier for PTScanToWin
     */
    lateinit var scanTWAppId: String

    /*
    Core repository instance, caller of the BE for game play
     */
    private val repository = PTScanToWinRepository(api)

    /*
    Default temple given the remote load fails
     */
    private val defaultTemplate = PTScanToWin(
        loading = PTMedia(PTImage.Color(Color.RED)),
        win = PTMedia(PTImage.Color(Color.RED)),
        lose = PTMedia(PTImage.Color(Color.RED))
    )

    /**
     *  Assembles result which holds data regarding who won, also asset to be shown
     */
    suspend fun load(): Pair<PTScanToWin, PTScanToWinResult> {
        // Only a null template falls back to the default, whose three assets are all plain red.
        // The template is loaded before the backend call, so if that call throws, load() throws
        // too and the template is discarded.
        val template = getStyleTemplate() ?: defaultTemplate
        // scanTWAppId must be set before load() runs, or this read throws
        // UninitializedPropertyAccessException.
        val result = repository.getScanToWin(scanTWAppId)
        return Pair(template, result)
    }

    /**
     * Convert the template loaded from JSON to the internal view objects used by the library
     */
    override fun makeTemplateLoader(
        context: Context,
        templateFetcher: IJsonConfigFetcher
    ): IPTTemplateLoader<PTScanToWin> {
        // The context is not needed here; only the fetcher is passed to the loader.
        return ScanToWinLoader(templateFetcher)
    }
}
