package com.allevan.android.goevent.goframework.model

import com.allevan.android.goevent.goframework.manager.GOTagManager

/** An event of the schedule, as its details page shows it. */
data class Event(
    val id: Int,
    val title: String?,
    val subtitle: String? = null,
    val description: String? = null,
    val photoSuffix: String? = null,
    val photoCredit: String? = null,
    val tags: List<GOTagManager.Tag> = emptyList(),
    val listenLinks: List<Link> = emptyList(),
    val links: List<Link> = emptyList(),
    val isFavorite: Boolean = false
)
