/*
 * Optional loser, winner and loading assets, each null unless supplied.
 */
package com.telrenia.module.scantowin.models

import com.telrenia.module.ptcore.api.types.raw.Asset

data class ScanToWinTemplate(val loserAsset : Asset? = null, val winnerAsset : Asset? = null, val loadingAsset : Asset? = null)
