package com.telrenia.module.scantowin.api

import android.graphics.Color

import com.telrenia.module.ptcore.api.templates.PTTemplateConversionLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTMedia
import com.telrenia.module.scantowin.models.PTScanToWin
import com.telrenia.module.scantowin.models.ScanToWinTemplate

/**
 * Translator from json data to objects of the module
 *
 * @param templateFetcher manager of json data for asset building
 */
class ScanToWinLoader(
     templateFetcher: IJsonConfigFetcher
) : PTTemplateConversionLoader<ScanToWinTemplate, PTScanToWin>(
     ScanToWinTemplate::class.java, templateFetcher
) {

    /*
    Default media asset if service or structure fails
     */
    private val defaultMedia = PTMedia(
         PTImage.Color(Color.RED)
    )

    override fun toInternalType(raw: ScanToWinTemplate): PTScanToWin {
        // Each asset falls back on its own. A template with only winnerAsset gets its own winner
        // media, while the loading and loser assets share the single red defaultMedia instance.
        return PTScanToWin(
             loading = raw.loadingAsset?.toPTMedia() ?: defaultMedia,
             win = raw.winnerAsset?.toPTMedia() ?: defaultMedia,
             lose = raw.loserAsset?.toPTMedia() ?: defaultMedia
        )
    }
}
