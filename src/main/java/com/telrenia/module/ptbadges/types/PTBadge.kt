/*
 * Parcelable badge record where badgeId is required, name and description may be null, and both
 * earned and unearned images are non-null.
 */
package com.telrenia.module.ptbadges.types

import android.os.Parcelable
import com.telrenia.module.ptcore.models.PTImage
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PTBadge(
    val badgeId: String,
    val description: String?,
    val name: String?,
    val isEarned: Boolean,
    val earnedImageUrl: PTImage,
    val unearnedImageUrl: PTImage
) : Parcelable
