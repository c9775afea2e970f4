/*
 * Fetches an attendee's badges for one circuit from the server and maps them into PTBadge values.
 * getBadges builds the request from the core brand id plus the repository's eventId and qr values,
 * awaits it on the IO dispatcher and converts the result. getAll wraps getBadges in a channel that
 * emits once right away and again on each "badges" update, pairing every list with the given
 * template.
 */
package com.telrenia.module.ptbadges.support

import com.telrenia.module.ptbadges.types.PTBadge
import com.telrenia.module.ptbadges.types.PTBadgeTemplate
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.repositories.PTRepository
import com.telrenia.module.ptcore.models.PTImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.produce

internal class BadgeRepository(
        api: PTApi,
        private val scope: CoroutineScope = GlobalScope) : PTRepository(api) {

    private val badgeApi: BadgeApi = retrofit().create(BadgeApi::class.java)
    private fun brandId() = PTCore.getCore().brandId

    private fun makeBadgeCollection(badgeList: BadgeList): List<PTBadge> {
        val returnList = mutableListOf<PTBadge>()

        for (badge in badgeList.badges) {
            returnList.add(PTBadge(
                    badgeId = badge.badgeId,
                    description = badge.description,
                    name = badge.name,
                    isEarned = badge.isEarned ?: false,
                    earnedImageUrl = PTImage.FromUrl(badge.earnedImageUrl?.let { "https:$it" }.orEmpty()),
                    unearnedImageUrl = PTImage.FromUrl(badge.unearnedImageUrl?.let { "https:$it" }.orEmpty())
            )
            )
        }
        return returnList
    }

    @ExperimentalCoroutinesApi
    suspend fun getAll(
            platformConfigId: String,
            template: PTBadgeTemplate?): ReceiveChannel<Pair<List<PTBadge>, PTBadgeTemplate?>> =
            scope.produce(Dispatchers.IO) {
                // The platformConfigId is passed on as the circuit id; this first send happens
                // before any update arrives.
                channel.send(Pair(getBadges(platformConfigId), template))

                // Re-send the badges whenever a "badges" update is triggered
                updTrigger().onUpdate("badges").consumeEach {
                    channel.send(Pair(getBadges(platformConfigId), template))
                }
            }

    /**
     * badgeId fills the badgeCircuitId path segment.
     */
    suspend fun getBadges(badgeId: String): List<PTBadge> =
            withContext(Dispatchers.IO) {
                badgeApi.getBadges(
                        brandId = brandId(),
                        eventId = eventId(),
                        badgeCircuitId = badgeId,
                        attendeeToken = qr()
                ).await().let { result ->
                    makeBadgeCollection(result)
                }
            }
}
