/*
 * Converts a raw FanCamTemplate into the PTFanCamStyle used internally. The base
 * PTTemplateConversionLoader receives the raw class and the fetcher. This class only supplies
 * toInternalType, which builds an overlay style and a camera style from optional raw sections and
 * pairs them.
 */
package com.telrenia.module.fancammodule.support

import com.telrenia.module.fancammodule.types.FanCamTemplate
import com.telrenia.module.fancammodule.types.PTCameraStyle
import com.telrenia.module.fancammodule.types.PTFanCamStyle
import com.telrenia.module.fancammodule.types.PTOverlaysStyle
import com.telrenia.module.ptcore.api.templates.PTTemplateConversionLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.api.types.raw.toColor
import com.telrenia.module.ptcore.models.PTImage

class FanCamTemplateLoader(templateFetcher: IJsonConfigFetcher) :
    PTTemplateConversionLoader<FanCamTemplate, PTFanCamStyle>(
        FanCamTemplate::class.java,
        templateFetcher
    ) {
    override fun toInternalType(raw: FanCamTemplate): PTFanCamStyle {
        // A field stays null when overlayList or its entry is null. The overlay background colour
        // goes through toColor, then toInt, and is wrapped in PTImage.Color.
        val overlay = PTOverlaysStyle(
            header = raw.overlayList?.header?.let{ it.toPTImage() },
            bg = raw.overlayList?.background?.let { it.toPTImage() },
            itemBg = raw.overlayList?.overlayBgColor?.let { it.toColor() }?.let { PTImage.Color(it.toInt()) },
        )
       
        // Arguments are positional: the flip button fills slot two, the capture button slot four.
        val camera = PTCameraStyle(
            null,
            raw.capture?.flipBtn?.toPTButton()?.bg,
            null,
            raw.capture?.captureBtn?.toPTButton()?.bg,
            null,
            null,
            null,
            null,
            raw.photoDetail?.background?.let{ it.toPTImage()}
        )
        
        // Both parts are always built, even when every raw section is missing and all their fields
        // are null.
        return PTFanCamStyle(overlay, camera)
    }
}
