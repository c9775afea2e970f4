package com.telrenia.module.eventpass

const val CONFIG_ID = "CONFIG_ID"

/**
 * Read in onViewCreated to choose the scanner or the pass as the first screen.
 */
const val OPEN_SCANNER = "SCN"
