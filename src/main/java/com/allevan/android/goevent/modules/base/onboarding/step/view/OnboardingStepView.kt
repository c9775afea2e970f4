/*
 * Builds the UI of one onboarding step for its OnboardingStepFragment. Subclasses override the
 * open button and info texts, and an anonymous OnboardingStepViewData reads them back through this
 * view; the same object goes to both the fragment and the data binding. inflateOnboardingView must
 * run before anything touches the views. It picks the dialog or full-page binding from the
 * fragment's isDialog(), keeps references to the shared views and wires the buttons through
 * setUpInitialView. createFeatureText makes bullet lines to be added to bodyContainerLayout.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.text.SpannableString
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.OnboardingDialogPageBinding
import com.allevan.android.goevent.databinding.OnboardingPageBinding
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.util.GOIntentHelper
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.viewdata.OnboardingStepViewData

/**
 * The view of an onboarding step: the onboarding page (the dialog page when the step shows as a dialog) bound to
 * the step's texts; its buttons call the step's handlers, its info button opens the info link.
 */
open class OnboardingStepView(private val parentFragment: OnboardingStepFragment) : FrameLayout(parentFragment.requireContext()) {

    /**
     * Null means no text. The view data turns a null info text or info button text into an empty
     * string.
     */
    open val infoButtonText: String? get() = null
    open fun getInfoText(): String? = null
    open val positiveButtonText: String? get() = null
    open val positiveButtonImage: String? get() = null
    open val negativeButtonText: String? get() = null

    /**
     * Title and body are bound empty, so their text has to be set through getTitleTextView and
     * bodyContainerLayout after inflation.
     */
    private val viewData = object : OnboardingStepViewData(context) {
        override val title get() = ""
        override val body get() = ""
        // These getters read the open properties on each access, not when this object is built.
        // This matters because the object is created during the base constructor, before a
        // subclass's own initialisers have run.
        override val positiveButtonText get() = this@OnboardingStepView.positiveButtonText
        override val positiveButtonImage get() = this@OnboardingStepView.positiveButtonImage
        override val negativeButtonText get() = this@OnboardingStepView.negativeButtonText
        override val infoText get() = getInfoText() ?: ""
        override val infoButtonText: CharSequence get() = this@OnboardingStepView.infoButtonText ?: ""
    }

    /**
     * Margin and bullet gap come from the view data, for callers passing them to
     * createFeatureText.
     */
    val margin: Int get() = viewData.margin
    val bulletGap: Int get() = viewData.bulletGap

    /**
     * These are set only by inflateOnboardingView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bodyContainerLayout: LinearLayout
    private lateinit var titleTextView: TextView
    private lateinit var positiveButton: AppCompatButton
    private lateinit var negativeButton: AppCompatButton
    private lateinit var infoButton: AppCompatButton

    fun getTitleTextView(): TextView = titleTextView

    fun inflateOnboardingView() {
        val inflater = LayoutInflater.from(context)
        // The fragment gets the same view data instance that the bindings use.
        parentFragment.viewData = viewData
        // Both branches read the same ids, so the rest of the class works on either layout.
        if (parentFragment.isDialog()) {
            val binding = OnboardingDialogPageBinding.inflate(inflater, this, true)
            binding.setViewData(viewData)
            // executePendingBindings applies the view data now instead of on the next frame, so
            // the texts are in place before setUpInitialView runs.
            binding.executePendingBindings()
            bodyContainerLayout = binding.onboardingBodyContainer
            titleTextView = binding.onboardingTitle
            positiveButton = binding.onboardingPositiveButton
            negativeButton = binding.onboardingNegativeButton
            infoButton = binding.onboardingInfoButton
        } else {
            val binding = OnboardingPageBinding.inflate(inflater, this, true)
            binding.setViewData(viewData)
            binding.executePendingBindings()
            bodyContainerLayout = binding.onboardingBodyContainer
            titleTextView = binding.onboardingTitle
            positiveButton = binding.onboardingPositiveButton
            negativeButton = binding.onboardingNegativeButton
            infoButton = binding.onboardingInfoButton
        }
        setUpInitialView()
    }

    /**
     * An override that does not call super leaves all three buttons without click listeners.
     */
    open fun setUpInitialView() {
        positiveButton.setOnClickListener { parentFragment.onPositiveButtonClicked() }
        negativeButton.setOnClickListener { parentFragment.onNegativeButtonClicked() }
        infoButton.setOnClickListener {
            val link = viewData.infoButtonLink
            val intent = if (link.startsWith("internal://")) GOInternalUrlHelper.getIntent(context, link)
                         else GOIntentHelper.getUrlIntent(context, link)
            // A blank link, or an internal link that did not resolve, does nothing.
            if (link.isNotBlank() && intent != null) context.startActivity(intent)
        }
    }

    /** A bullet line ("〉" then the text), indented by gap px, margin px below. */
    fun createFeatureText(text: SpannableString, gap: Int, margin: Int): TextView = AppCompatTextView(context).apply {
        // Wrap-content params for a LinearLayout parent, with only a bottom margin separating the
        // bullet lines.
        layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, 0, 0, margin)
        }
        setPadding(gap, 0, 0, 0)
        setTextColor(GOColorManager.from(context).getColor("onboarding_main_color"))
        // getDimension returns pixels, and dividing by density gives dp, which textSize takes as
        // sp. For example, a 12dp dimen on a density-3 screen is 36 px, and 36 / 3 = 12. The size
        // therefore matches the dimen when the font scale is 1.
        textSize = resources.getDimension(R.dimen.text_small) / resources.displayMetrics.density
        setText("〉 $text")
    }
}
