package com.telrenia.module.ptcore

import android.content.Context

/**
 * Receiver of every module's fragment builders (webViewFragment, badgeFragment, ...); holds the
 * application context.
 */
class PTHub(val context: Context)
