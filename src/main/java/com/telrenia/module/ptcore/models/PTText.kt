package com.telrenia.module.ptcore.models

/**
 * Wraps the string as a PTText.Str.
 */
fun String.toPTText(): PTText = PTText.Str(this)
