/*
 * Base fragment for onboarding steps, shown either inside the activity or as a dialog. Each of the
 * show and showNow overrides turns on dialog mode. Subclasses build their own views and pass them
 * to the helpers setUpDialog, setUpInfo, setUpButtons and injectFeatureText, which read styling
 * and content from viewData. Button clicks go to onPositiveButtonClicked and
 * onNegativeButtonClicked. By default, negative sends a skip metric and proceeds.
 * proceedToNextStep notifies the OnboardingListener taken from the host activity and dismisses the
 * step when it runs as a dialog. Dialog mode must be set before setUpDialog or proceedToNextStep
 * run, or they behave as if embedded.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.metrics.GOMetrics
import com.allevan.android.goevent.goframework.metrics.GOMetrics.Onboarding.OnboardingTitle
import com.allevan.android.goevent.goframework.util.GOIntentHelper
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper
import com.allevan.android.goevent.modules.base.onboarding.OnboardingListener
import com.allevan.android.goevent.modules.base.onboarding.step.viewdata.OnboardingStepViewData

abstract class OnboardingStepFragment : GOFragment() {
    open var viewData: OnboardingStepViewData? = null

    abstract var onboardingType: OnboardingTitle

    open var onboardingListener: OnboardingListener? = null

    private var fastBackgroundDrawingRequested = false

    var mContainer: ViewGroup? = null

    private var isDialog = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A null activity also passes this nullable type check and sets the listener to null. An
        // activity that is not a listener leaves the current value unchanged.
        if (activity is OnboardingListener?) {
            onboardingListener = activity as OnboardingListener?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.mContainer = container
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    open fun bindFragmentContent() {}

    override fun onStart() {
        super.onStart()
        // This is a hook for subclasses and runs after the base onStart.
        onFragmentStart()
    }

    open fun onFragmentStart() {}

    /**
     * Indicates whether an onboarding step has permission granted
     *
     * Non-null values can have two possible outcomes:
     *
     * - True: permission already granted: no need to ask for that permission
     * - False: permission not granted yet: need to grant this permission
     *
     * Null values have one possible outcome:
     *
     * - Null: does not need permissions
     */
    open fun hasPermission(context: Context): Boolean? = false

    open fun onPositiveButtonClicked() {}

    /**
     * The default negative action records a skip under onboardingType.title and advances without
     * any extra work.
     */
    open fun onNegativeButtonClicked() {
        sendMetrics()

        proceedToNextStep()
    }

    protected fun setUpDialog(mainLayout: ConstraintLayout, scrollView: ScrollView) {
        // Nothing happens unless the fragment runs as a dialog, viewData is set and a dialog
        // window exists.
        if (isDialog) {
            viewData?.let { data ->
                val backgroundColor = data.backgroundColor
                val padding = data.padding

                dialog?.window?.let {
                    val attributes = it.attributes
                    // The scroll view wraps its content, and the window spans the full width, so
                    // the dialog height follows its content. The bottom padding is kept at 0.
                    scrollView.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                    mainLayout.setBackgroundColor(backgroundColor)
                    mainLayout.setPadding(padding, padding, padding, 0)
                    it.attributes = attributes
                    // Window.requestFeature must be called before the window's content is added.
                    // This helper therefore has to run before that point.
                    it.requestFeature(Window.FEATURE_NO_TITLE)
                }
            }
        }
    }

    protected fun setUpInfo(infoButton: AppCompatButton, infoText: AppCompatTextView) {
        val link = viewData?.infoButtonLink

        when {
            // Both views become INVISIBLE, so they keep their layout space, and no click listener
            // is attached.
            link.isNullOrBlank() -> {
                infoText.visibility = View.INVISIBLE
                infoButton.visibility = View.INVISIBLE
            }
            else -> infoButton.setOnClickListener { openUrl(link) }
        }
    }

    private fun openUrl(url: String?) {
        when {
            url.isNullOrBlank() -> {}
            url.startsWith("internal://") && GOInternalUrlHelper.isValid(context, url) -> {
                activity?.startActivity(GOInternalUrlHelper.getIntent(context, url))
            }
            else -> {
                activity?.startActivity(GOIntentHelper.getUrlIntent(context, url))
            }
        }
    }

    protected fun setUpButtons(positiveButton: AppCompatButton, negativeButton: AppCompatButton) {
        positiveButton.setOnClickListener { onPositiveButtonClicked() }
        negativeButton.setOnClickListener { onNegativeButtonClicked() }
    }

    protected fun injectFeatureText(bodyContainer: LinearLayout) {
        viewData?.let { data ->
            val items = data.featureTexts
            // With an empty list, the views already in bodyContainer stay as they are.
            if (items.isNotEmpty()) {
                bodyContainer.removeAllViews()
                for (item in items) {
                    createFeatureTextView(
                        item,
                        data.bulletGap,
                        data.margin
                    ).let { view -> bodyContainer.addView(view) }
                }
            }
        }
    }

    private fun createFeatureTextView(string: SpannableString, gap: Int, margin: Int): TextView {
        return AppCompatTextView(requireContext()).apply {
            if (string.isNotBlank()) {
                // Converts dp to px and truncates the result. For example, a gap of 8 at density
                // 2.0 gives 16 px, and at density 1.5 it gives 12 px.
                val gapPx = (gap * this@OnboardingStepFragment.resources.displayMetrics.density).toInt()
                val marginPx = (margin * this@OnboardingStepFragment.resources.displayMetrics.density).toInt()
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 0, 0, marginPx)
                layoutParams = params
                gravity = Gravity.START
                setTextColor(GOColorManager.from(context).getColor("onboarding_main_color"))
                // The textSize setter expects sp, so the pixel dimension is divided back by
                // density. For example, 28 px at density 2.0 becomes 14.
                textSize = resources.getDimension(R.dimen.text_small) / resources.displayMetrics.density
                // The span covers only the first character, which isNotBlank guarantees exists.
                // Blank strings still produce a TextView, but it is unstyled and is still added to
                // the container.
                string.setSpan(AngleBracketSpan(gapPx), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                text = string
            }
        }
    }

    /**
     * If no listener is set, the only effect is the dismissal in dialog mode.
     */
    protected fun proceedToNextStep() {
        onboardingListener?.proceedToNextStep()

        if (isDialog) dismiss()
    }

    fun sendMetrics() {
        context?.let {
            GOAnalyticsManager.from(it)
                .sendMetrics(GOMetrics.Onboarding.onBoardingSkip(onboardingType.title))
        }
    }

    fun setDialog(isDialog: Boolean) {
        this.isDialog = isDialog
    }

    fun isDialog(): Boolean = isDialog

    override fun isFastBackgroundDrawingRequested(): Boolean = fastBackgroundDrawingRequested

    override fun show(manager: FragmentManager, tag: String?) {
        // The flag is set before super so that code running during or after showing sees dialog
        // mode.
        isDialog = true
        super.show(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        isDialog = true
        return super.show(transaction, tag)
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        isDialog = true
        super.showNow(manager, tag)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reserves gap pixels at the start of every line of the paragraph. The bullet glyph is drawn
     * only on the line where the span begins.
     */
    protected inner class AngleBracketSpan constructor(private val gap: Int) : LeadingMarginSpan {
        override fun getLeadingMargin(first: Boolean): Int {
            return gap
        }

        override fun drawLeadingMargin(
            c: Canvas,
            p: Paint,
            x: Int,
            dir: Int,
            top: Int,
            baseline: Int,
            bottom: Int,
            text: CharSequence,
            start: Int,
            end: Int,
            first: Boolean,
            layout: Layout
        ) {
            // The start of the original span (without any offset from layout, or the initial tab)
            if ((text as Spanned).getSpanStart(this) == start) {
                // The paint is shared with the text drawing, so its style is switched to FILL only
                // for the glyph and then restored.
                val style = p.style
                p.style = Paint.Style.FILL
                // The glyph is placed at x 0 whatever the text direction, with its baseline lifted
                // by the paint's descent above the line bottom.
                c.drawText(
                    "\u3009",  /* just some Unicode char */
                    0f,
                    bottom - p.descent(),
                    p
                )
                p.style = style
            }
        }
    }

    companion object {
        val TAG: String = OnboardingStepFragment::class.java.simpleName
    }
}
