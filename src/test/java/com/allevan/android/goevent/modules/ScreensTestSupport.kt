package com.allevan.android.goevent.modules

import android.content.Context
import androidx.fragment.app.Fragment
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.GOFragmentActivity
import org.robolectric.Robolectric

/** Opens the app's feature as the app does: its fragment, alone, in the app's activity. */
fun openFeature(context: Context, feature: String): Fragment {
    val target = FeatureHelper.getFragmentIntentForFeature(context, feature)
    val intent = FeatureHelper.createModalFragmentActivity(context, target.clzz, target.args)
    val activity = Robolectric.buildActivity(GOFragmentActivity::class.java, intent).setup().get()
    activity.supportFragmentManager.executePendingTransactions()
    return activity.supportFragmentManager.fragments.first()
}
