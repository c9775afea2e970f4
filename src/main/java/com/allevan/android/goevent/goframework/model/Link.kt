package com.allevan.android.goevent.goframework.model

/** A link of an artist or event (website, listen, cover...). */
data class Link(val title: String?, val url: String?)
