/*
 * Converts a raw BadgeCircuitTemplate, loaded through the given template fetcher, into a
 * PTBadgeTemplate.
 */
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
    override fun toInternalType(raw: BadgeCircuitTemplate): PTBadgeTemplate {
        // Columns fall back to 2 when the list section or its columnCount is absent; every other
        // field stays null if any step of its path is missing, so no detail section leaves header,
        // both text colors, bgColor and closeBtn null.
        return PTBadgeTemplate(
                columns = raw.list?.columnCount?.toInt() ?: 2,
                header = raw.detail?.header?.toPTImage(),
                bg = raw.list?.background?.toPTImage(),
                nameColor = raw.detail?.title?.font?.color?.toColor(),
                descColor = raw.detail?.description?.font?.color?.toColor(),
                bgColor = raw.detail?.background?.color?.toColor(),
                closeBtn = raw.detail?.closeBtn?.toPTButton())
    }
}
