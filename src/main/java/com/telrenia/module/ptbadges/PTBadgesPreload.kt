/*
 * Warms the media cache for a badge screen. getTemplateLoader supplies a BadgesLoader for the
 * template, and handleTemplate fetches the badges for badgeId, then preloads the template's images
 * and each badge's images through ml().
 */
package com.telrenia.module.ptbadges

import android.content.Context

import com.telrenia.module.ptbadges.support.BadgeRepository
import com.telrenia.module.ptbadges.support.BadgesLoader
import com.telrenia.module.ptbadges.types.PTBadgeTemplate
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.models.PTMedia
import com.telrenia.module.ptcore.preload.PTTemplatePreload

class PTBadgesPreload(
    private val badgeId: String,
    templateFetcher: IJsonConfigFetcher? = null
) : PTTemplatePreload<PTBadgeTemplate>(templateFetcher) {
    override fun getTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher): com.telrenia.module.ptcore.api.templates.IPTTemplateLoader<PTBadgeTemplate> {
        return BadgesLoader(templateFetcher)
    }

    override suspend fun handleTemplate(template: PTBadgeTemplate?) {
        // The badge list is fetched before any template check, so a null template still preloads
        // every badge's images.
        val badgeRepository = BadgeRepository(api())
        val badges = badgeRepository.getBadges(badgeId)
        // Each template image is preloaded only when present, and a null template skips all three.
        if (template?.bg != null) {
            ml().preload(PTMedia(template.bg))
        }
        if (template?.header != null) {
            ml().preload(PTMedia(template.header))
        }
        if (template?.closeBtn?.bg != null) {
            ml().preload(PTMedia(template.closeBtn!!.bg!!))
        }

        badges.forEach {
            ml().preload(PTMedia(it.earnedImageUrl))
            ml().preload(PTMedia(it.unearnedImageUrl))
        }
    }
}
