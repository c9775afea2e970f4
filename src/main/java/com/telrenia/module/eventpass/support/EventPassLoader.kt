/*
 * Converts a fetched event pass template into the internal PTEventPassTemplate used by the pass
 * and scanner screens. The base loader receives the raw class and the fetcher. This class only
 * supplies toInternalType, which maps the pass and scanner sections field by field.
 */
package com.telrenia.module.eventpass.support

import com.telrenia.module.eventpass.R
import com.telrenia.module.eventpass.models.CodeType
import com.telrenia.module.eventpass.models.EventPassTemplate
import com.telrenia.module.eventpass.models.PTEventPassTemplate
import com.telrenia.module.ptcore.api.templates.PTTemplateConversionLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.models.PTImage

class EventPassLoader (
    templateFetcher: IJsonConfigFetcher,
): PTTemplateConversionLoader<EventPassTemplate, PTEventPassTemplate>(EventPassTemplate::class.java, templateFetcher) {

    /**
     * These bundled images are the fallbacks when the raw template has no pass background or pass
     * frame. Because of them, those two fields of the result are always set.
     */
    private val backgroundImage = PTImage.Local(
        R.drawable.badgeqr_bg
    )
    private val frameImage = PTImage.Local(
        R.drawable.badgeqr_frame
    )

    override fun toInternalType(raw: EventPassTemplate): PTEventPassTemplate {

        val mBackground = raw.pass?.background?.toPTImage() ?: backgroundImage
        val mQrCodeFrame = raw.pass?.passFrame?.toPTImage() ?: frameImage
        // The buttons and the scanner overlay have no fallback and stay null when the raw template
        // lacks them.
        val mScanBtn = raw.pass?.scannerBtn?.toPTButton()
        val mFlashBtn = raw.scanner?.flashBtn?.toPTButton()
        // Always QR, whatever the raw template says.
        val mCodeType = CodeType.QR
        val mScannerFrame = raw.scanner?.scannerFrame?.toPTImage()

        return PTEventPassTemplate(
            background = mBackground,
            qrCodeFrame = mQrCodeFrame,
            scannerTemplate = PTEventPassTemplate.PTScannerTemplate(
                scanButton = mScanBtn,
                flashlightButton = mFlashBtn,
                formatFilter = mCodeType,
                overlay = mScannerFrame
            )
        )
    }

}
