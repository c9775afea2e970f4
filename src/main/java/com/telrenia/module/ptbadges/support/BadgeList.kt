/*
 * Server response body: a badge list plus an optional name.
 */
package com.telrenia.module.ptbadges.support

data class BadgeList(val badges: List<Badge>, val name: String?)
