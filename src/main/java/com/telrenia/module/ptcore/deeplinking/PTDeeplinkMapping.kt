package com.telrenia.module.ptcore.deeplinking

/**
 * The deeplink that a short code stands for.
 */
class PTDeeplinkMapping(val uri: String)
