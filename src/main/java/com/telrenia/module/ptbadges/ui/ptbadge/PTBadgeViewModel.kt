/*
 * Supplies the badge screen's data for one badge id. loadBadges first gets the style template from
 * the base class and then asks the repository for a channel carrying badge lists paired with that
 * template. The base class builds its template loader through makeTemplateLoader.
 */
package com.telrenia.module.ptbadges.ui.ptbadge

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.telrenia.module.ptbadges.support.BadgeRepository
import com.telrenia.module.ptbadges.support.BadgesLoader
import com.telrenia.module.ptbadges.types.PTBadge
import com.telrenia.module.ptbadges.types.PTBadgeTemplate
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ReceiveChannel

class PTBadgeViewModel(private val badgeId : String) : PTBaseViewModel<PTBadgeTemplate>() {

    /**
     * The repository runs in viewModelScope, so its work is cancelled when the view model is
     * cleared.
     */
    private val repo = BadgeRepository(api, viewModelScope)

    @ExperimentalCoroutinesApi
    suspend fun loadBadges(): ReceiveChannel<Pair<List<PTBadge>, PTBadgeTemplate?>> {
        // The template is fetched before the repository call so that it can be passed along and
        // paired with the badges.
        val tmpl = getStyleTemplate()
        return repo.getAll(badgeId, tmpl)
    }

    /**
     * Badge templates are parsed by BadgesLoader using the fetcher the base class passes in.
     */
    override fun makeTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher): IPTTemplateLoader<PTBadgeTemplate> {
        return BadgesLoader(templateFetcher)
    }

}
