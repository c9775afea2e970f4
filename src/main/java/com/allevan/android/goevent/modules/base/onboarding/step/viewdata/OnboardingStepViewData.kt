/*
 * Holds the display values an onboarding step screen reads: colors looked up by key through
 * GOColorManager, fixed spacing numbers, button and info texts, and button visibility derived from
 * those texts. Subclasses override the open getters for title, body, feature texts, buttons and
 * info, and the derived getters pick up those overrides. Getters re-evaluate on each read; only
 * the color manager is built once.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.viewdata

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View

import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.Partner

abstract class OnboardingStepViewData(private val context: Context) {

    /**
     * Built from the constructor context; every color getter and roundedBackground read through
     * it.
     */
    val colorManager: GOColorManager = GOColorManager.from(context)

    val backgroundColor: Int
        get() = colorManager.getColor("onboarding_background")

    open val title get() = "Title"

    val padding: Int
        get() = 25

    val margin: Int
        get() = 10

    val titleColor: Int
        get() = colorManager.getColor("onboarding_main_color")

    open val body get() = "Body"

    val bodyColor: Int
        get() = colorManager.getColor("onboarding_main_color")

    open val featureTexts: ArrayList<SpannableString> get() = arrayListOf()

    val isPartnerLne: Boolean
        get() = Partner.isLne()

    val textColor: Int
        get() = colorManager.getColor("onboarding_main_color")

    val bulletGap: Int
        get() = 20

    /**
     * Null by default, so a button whose text and image are both left unset ends up invisible
     * through the visibility getters.
     */
    open val positiveButtonText: String? = null
    open val positiveButtonImage: String? = null
    open val negativeButtonText: String? = null
    open val negativeButtonImage: String? = null

    /**
     * These two return color keys, not resolved colors; buttonColor is resolved inside
     * roundedBackground.
     */
    val imageButtonColor: String
        get() = "onboarding_alt_color"

    val buttonColor: String
        get() = "onboarding_main_color"

    /**
     * A null text and an empty image both count as blank, giving INVISIBLE, which keeps the
     * button's layout space where GONE would not.
     */
    val positiveButtonVisibility: Int
        get() = if (positiveButtonText.isNullOrBlank() && positiveButtonImage.isNullOrBlank()) View.INVISIBLE else View.VISIBLE

    val negativeButtonVisibility: Int
        get() = if (negativeButtonText.isNullOrBlank() && negativeButtonImage.isNullOrBlank()) View.INVISIBLE else View.VISIBLE

    val buttonTextColor: Int
        get() = colorManager.getColor("onboarding_alt_color")

    val roundedBackground: Drawable
        get() = colorManager.getButtonRoundedBackgroundDrawableAutoPressed(buttonColor, R.dimen.onboarding_cta_button_corner_radius)

    open val infoText: String
        get() = if (isPartnerLne) {
            GOTextManager.getLocalString(501706)
        } else {
            GOTextManager.getLocalString(108000)
        }

    open val infoButtonText: CharSequence
        get() {
            val buttonText = if (isPartnerLne) {
                SpannableString(GOTextManager.getLocalString(501707))
            } else {
                SpannableString(GOTextManager.getLocalString(108001))
            }
            // Spans index 0 to the label's length, underlining the whole label in either partner
            // case.
            buttonText.setSpan(UnderlineSpan(), 0, buttonText.length, 0)
            return buttonText
        }

    /**
     * Uses one string ID whatever isPartnerLne is, unlike infoText and infoButtonText.
     */
    open val infoButtonLink: String
        get() {
            return GOTextManager.getLocalString(108002)
        }
}
