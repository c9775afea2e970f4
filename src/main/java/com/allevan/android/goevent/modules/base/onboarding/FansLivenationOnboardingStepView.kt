/*
 * Onboarding step view that takes its button labels and body text from GOTextManager ids and its
 * text color from GOColorManager. Both managers are created once in init from the parent
 * fragment's context. setUpInitialView calls the base setup, clears bodyContainerLayout and
 * rebuilds it from top to bottom: a centered intro message, two bullet lines from
 * createFeatureText, a closing paragraph, and then, only when a text flag reads "true", a
 * data-protection notice with an underlined link. That link view is kept in appNoticeOpenBtn,
 * which stays null when the flag is off or before setup has run.
 */
package com.allevan.android.goevent.modules.base.onboarding

import android.graphics.Paint
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.view.OnboardingStepView

class FansLivenationOnboardingStepView(
        parentFragment: OnboardingStepFragment
) : OnboardingStepView(parentFragment) {
    private var colorManager: GOColorManager? = null
    private var textManager: GOTextManager? = null

    /**
     * Holds the underlined data-protection link after setUpInitialView, and only when the notice
     * flag was true.
     */
    var appNoticeOpenBtn: View? = null

    init {
        colorManager = GOColorManager.from(parentFragment.context)
        textManager = GOTextManager.from(parentFragment.context)
    }

    /**
     * This getter and getInfoText call GOTextManager.from(context) on each access instead of using
     * the cached textManager.
     */
    override val infoButtonText: String?
        get() = GOTextManager.from(context).getString(501707)

    override fun getInfoText(): String? {
        return GOTextManager.from(context).getString(501706)
    }

    override val negativeButtonText: String?
        get() = textManager?.getString(501714)

    override val positiveButtonImage: String?
        get() = null

    override val positiveButtonText: String?
        get() = textManager?.getString(501713)

    /**
     * super runs first so that the title view and bodyContainerLayout exist before they are
     * filled.
     */
    override fun setUpInitialView() {
        super.setUpInitialView()

        getTitleTextView().text = textManager?.getString(501708)

        // Clearing the container first keeps repeated calls from stacking duplicate views.
        bodyContainerLayout.removeAllViews()
        // Converts margin from dp to pixels for the bottom spacing: margin 8 at density 3.0 gives
        // a gap of 24 px.
        val gap =
            (margin * getResources().getDisplayMetrics().density).toInt()

        // Set the main message body.
        var tv: TextView = AppCompatTextView(getContext())
        // This one LayoutParams instance is reused by the intro, the closing paragraph and the
        // link, so all three get the same bottom gap.
        var layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, 0, 0, gap)
        tv.layoutParams = layoutParams
        tv.gravity = Gravity.CENTER_HORIZONTAL
        tv.text = textManager?.getString(501709) + "\n"
        // Falls back to color int 0 when colorManager is null.
        tv.setTextColor(colorManager?.getColor("onboarding_main_color") ?: 0)
        // getDimension returns pixels, and dividing by density turns them back into the unit the
        // textSize setter expects, so 14dp at density 2 gives 28 px and then 14.
        tv.textSize =
            tv.resources.getDimension(R.dimen.text_small) / tv.resources.displayMetrics.density

        bodyContainerLayout.addView(tv)

        // Bullet list.
        val features = ArrayList<SpannableString>()

        features.add(SpannableString(textManager?.getString(501710)))
        features.add(SpannableString(textManager?.getString(501711)))

        // Each bullet is built by createFeatureText, using bulletGap and margin for its spacing.
        for (s in features) {
            bodyContainerLayout.addView(
                createFeatureText(
                    s,
                    bulletGap,
                    this.margin
                )
            )
        }

        // Paragraph.
        tv = AppCompatTextView(getContext())
        tv.layoutParams = layoutParams
        tv.gravity = Gravity.CENTER_HORIZONTAL
        // The leading newline puts a blank line between the bullets and this paragraph.
        tv.text =
            "\n" + textManager?.getString(501712)
        tv.setTextColor(colorManager?.getColor("onboarding_main_color") ?: 0)
        tv.textSize =
            tv.resources.getDimension(R.dimen.text_small) / tv.resources.displayMetrics.density

        bodyContainerLayout.addView(tv)

        // Data protection notes, if applicable.
        if (GOTextManager.from(context).getString(501740).toBoolean()) {
            // Data Protection Paragraph.
            val noticeLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The notice gets its own LayoutParams, set to the same bottom gap.
            noticeLayoutParams.setMargins(0, 0, 0, gap)

            tv = AppCompatTextView(getContext())
            tv.layoutParams = noticeLayoutParams
            tv.gravity = Gravity.CENTER_HORIZONTAL
            tv.text = textManager?.getString(501729)
            tv.setTextColor(colorManager?.getColor("onboarding_main_color") ?: 0)
            tv.textSize =
                tv.resources.getDimension(R.dimen.text_small) / tv.resources.displayMetrics.density

            bodyContainerLayout.addView(tv)

            // Data Protection Link.
            tv = AppCompatTextView(getContext())
            tv.layoutParams = layoutParams
            tv.gravity = Gravity.CENTER_HORIZONTAL
            tv.text =
                textManager?.getString(501730)
            tv.setTextColor(colorManager?.getColor("onboarding_main_color") ?: 0)
            tv.textSize =
                tv.resources.getDimension(R.dimen.text_small) / tv.resources.displayMetrics.density
            // OR-ing in the underline flag keeps the paint flags the view already had.
            tv.paintFlags = tv.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            bodyContainerLayout.addView(tv)

            appNoticeOpenBtn = tv
        }
    }
}
