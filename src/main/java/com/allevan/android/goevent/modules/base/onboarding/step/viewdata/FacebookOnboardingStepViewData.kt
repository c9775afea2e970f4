/*
 * Supplies the texts for a Facebook onboarding step by overriding the base getters and choosing
 * localized strings by whether Partner.isLne() holds. Every getter recomputes on each read, so
 * results follow the current partner and Facebook configuration.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.viewdata

import android.content.Context
import android.text.SpannableString

import com.allevan.android.goevent.goframework.facebook.FacebookConfigHelper
import com.allevan.android.goevent.goframework.manager.GOTextManager

class FacebookOnboardingStepViewData(
        context: Context
) : OnboardingStepViewData(context) {
    private val context = context
    /**
     * Created once per instance; only featureTexts consults it, through hasOnlyFavoriteSharing().
     */
    private val configHelper = FacebookConfigHelper(context)

    override val title: String
        get() =
            if (isPartnerLne) GOTextManager.getLocalString(501700)
            else GOTextManager.getLocalString(106905)
    override val positiveButtonText: String
        get() =
            if (isPartnerLne) GOTextManager.getLocalString(501704)
            else GOTextManager.getLocalString(108003)
    /**
     * Uses the same string ID in both partner cases, unlike title and the positive button.
     */
    override val negativeButtonText: String
        get() =
            GOTextManager.getLocalString(108004)

    override val featureTexts: ArrayList<SpannableString>
        get() =
            arrayListOf<SpannableString>().apply {
                // The isPartnerLne branch gives one entry when hasOnlyFavoriteSharing() is true
                // and two otherwise, with 501702 last in both.
                if (isPartnerLne) {
                    if (configHelper.hasOnlyFavoriteSharing()) {
                        add(SpannableString(GOTextManager.getLocalString(501702)))
                    } else {
                        add(SpannableString(GOTextManager.getLocalString(501701)))
                        add(SpannableString(GOTextManager.getLocalString(501702)))
                    }
                } else {
                    // Otherwise adds one entry per active FacebookFeatures value in enum order, so
                    // the list can be empty.
                    FacebookConfigHelper.FacebookFeatures.values().forEach { feature ->
                        if (feature.isActive(context)) add(SpannableString(feature.text(context)))
                    }
                }
            }
}
