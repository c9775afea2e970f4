package com.welredor.android

/**
 * An identity of the user under a tag (for example "email"). A null identity clears the tag.
 */
data class Alias(val identity: String?, val tag: String)
