package com.allevan.android.goevent.goframework.model

import com.allevan.android.goevent.goframework.manager.GOTagManager

/** An artist of the schedule, as its details page shows it. */
data class Artist(
    val id: Int,
    val title: String?,
    val subtitle: String? = null,
    val description: String? = null,
    val photoSuffix: String? = null,
    val photoCredit: String? = null,
    val style: String? = null,
    val country: String? = null,
    val tags: List<GOTagManager.Tag> = emptyList(),
    val coverLinks: List<Link> = emptyList(),
    val listenLinks: List<Link> = emptyList(),
    val links: List<Link> = emptyList(),
    val isFavorite: Boolean = false
)
