@file:JvmName("EvidonFragmentKt")

package com.allevan.android.goevent.goframework.evidon

import android.content.Context
import com.allevan.android.goevent.derivation.FeatureHelper

/**
 * Shows EvidonFragment inside a modal activity built by FeatureHelper.
 */
fun startEvidonActivity(context: Context) {
    context.startActivity(FeatureHelper.createModalFragmentActivity(context, EvidonFragment::class.java))
}
