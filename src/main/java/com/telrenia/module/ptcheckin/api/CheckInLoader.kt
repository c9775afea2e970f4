/*
 * Converts the raw check-in template read by the fetcher into the PTCheckIn model the screen uses.
 */
package com.telrenia.module.ptcheckin.api

import com.telrenia.module.ptcheckin.models.CheckinTemplate
import com.telrenia.module.ptcheckin.models.PTCheckIn
import com.telrenia.module.ptcore.api.templates.PTTemplateConversionLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher

internal class CheckInLoader(
  templateFetcher: IJsonConfigFetcher,
) : PTTemplateConversionLoader<CheckinTemplate, PTCheckIn>(CheckinTemplate::class.java,
    templateFetcher) {
    /**
     * Each field maps one to one, and a missing raw field stays null here; in the load path the
     * repository's defaults fill it, so no background gives a gray fill.
     */
    override fun toInternalType(raw: CheckinTemplate): PTCheckIn = PTCheckIn(
      aqImg = raw.defaultBadge?.toPTMedia(),
      bg = raw.background?.toPTMedia(),
      title = raw.title?.toPTTextStyle(),
      subtitle = raw.subtitle?.toPTTextStyle(),
    )
}
