package com.telrenia.module.ptbadges.support

import com.telrenia.module.ptbadges.types.BadgeCircuitTemplate
import com.telrenia.module.ptbadges.types.PTBadgeTemplate
import com.telrenia.module.ptcore.api.templates.PTTemplateConversionLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.api.types.raw.toColor

class BadgesLoader(templateFetcher: IJsonConfigFetcher) :
        PTTemplateConversionLoader<BadgeCircuitTemplate, PTBadgeTemplate>(
                BadgeCircuitTemplate::class.java,
                templateFetcher) {
    /**
     * Uses two columns when the list layout or its columnCount is absent. Every other field stays
     * null when any step of its path is missing.
     */
    override fun toInternalType(raw: BadgeCircuitTemplate): PTBadgeTemplate {
        return PTBadgeTemplate(
                cols = raw.list?.columnCount?.toInt() ?: 2,
                headerImage = raw.detail?.header?.toPTImage(),
                backgroundImage = raw.list?.background?.toPTImage(),
                titleColor = raw.detail?.title?.font?.color?.let { toColor(it) },
                descriptionColor = raw.detail?.description?.font?.color?.let { toColor(it) },
                backgroundColor = raw.detail?.background?.color?.let { toColor(it) },
                closeButton = raw.detail?.closeBtn?.toPTButton())
    }
}
