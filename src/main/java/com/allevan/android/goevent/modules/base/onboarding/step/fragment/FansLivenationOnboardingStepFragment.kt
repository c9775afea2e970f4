/*
 * An onboarding step that asks about push notifications and links the answer to the Evidon consent
 * flow. onAttach creates the ConsentProvider and reads the Evidon flag from text entry 501740. The
 * view is created in onCreateView and its app-notice button is wired there. Both buttons send a
 * "livenation_fans" user event with accept_push set to "true" or "false". The negative path reuses
 * the base skip-and-proceed behaviour and then may open Evidon. The positive path records vendor
 * consent before it proceeds. consentProvider is lateinit, so a button click before onAttach would
 * throw.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope

import com.allevan.android.goevent.goframework.evidon.ConsentProvider
import com.allevan.android.goevent.goframework.evidon.startEvidonActivity
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.Partner
import com.allevan.android.goevent.goframework.metrics.GOMetrics
import com.allevan.android.goevent.goframework.metrics.GOMetrics.Onboarding.OnboardingTitle
import com.allevan.android.goevent.modules.base.onboarding.FansLivenationOnboardingStepView

/**
 * [OnboardingStepFragment] like "allow push notifications" (e.g. used for the fans_livenation feature)
 */
class FansLivenationOnboardingStepFragment : OnboardingStepFragment() {

    private lateinit var consentProvider: ConsentProvider

    private var stepView: FansLivenationOnboardingStepView? = null

    // Evidon button
    private var appNoticeButton: View? = null
    private var evidonToggleEnabled = false

    override var onboardingType: OnboardingTitle = OnboardingTitle.LIVENATION
    override fun getViewMetric(): GOMetrics =
        GOMetrics.Onboarding.screenView(this::class.java.simpleName)

    /**
     * Under the base contract, true means permission is already granted. So this step reports that
     * it still needs the permission only when Partner.isLne() is true.
     */
    override fun hasPermission(context: Context): Boolean? = !Partner.isLne()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        consentProvider =
            ConsentProvider.from(context.applicationContext)
        // Only a text value of "true", in any letter case, turns the Evidon flag on. Any other
        // value leaves it off.
        evidonToggleEnabled = GOTextManager.from(context).getString(501740).toBoolean()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view returned by super is discarded, but the call still stores mContainer in the
        // base class.
        super.onCreateView(inflater, container, savedInstanceState)
        stepView = FansLivenationOnboardingStepView(this).apply {
            inflateOnboardingView()
        }
        // The stepView and appNoticeButton are nullable, so a missing button simply leaves no
        // listener attached.
        appNoticeButton = stepView?.appNoticeOpenBtn
        appNoticeButton?.setOnClickListener {
            openEvidonIfEnabled()
        }
        return stepView
    }

    private fun openEvidonIfEnabled() {
        if (evidonToggleEnabled) {
            context?.let {
                startEvidonActivity(it)
            }
        }
    }

    override fun onNegativeButtonClicked() {
        super.onNegativeButtonClicked()

        val params = bundleOf("accept_push" to "false")

        context?.let {
            GOAnalyticsManager.from(it)
                .sendUserEvent("livenation_fans", params)
        }

        // The base onNegativeButtonClicked has already sent the skip metric and moved to the next
        // step, dismissing the dialog if there is one. Evidon is opened after that.
        if (evidonToggleEnabled) {
            context?.let {
                startEvidonActivity(it)
            }
        }
    }

    override fun onPositiveButtonClicked() {
        super.onPositiveButtonClicked()

        val params = bundleOf("accept_push" to "true")

        context?.let {
            GOAnalyticsManager.from(it)
                .sendUserEvent("livenation_fans", params)
        }
        // With the flag off, only the segment vendor is accepted. With it on, all vendors are
        // accepted only when the user has stored no preferences yet, so earlier choices are kept.
        if (evidonToggleEnabled == false) {
            consentProvider.acceptSegmentVendor(lifecycleScope)
        } else if (evidonToggleEnabled) {
                if (consentProvider.hasAnyPreferences().not()) {
                    // Setting default value if no preferences are set on Push Onboarding
                    consentProvider.acceptAllVendors(lifecycleScope)
                }
            }
        // Consent calls are started in lifecycleScope before the step advances.
        proceedToNextStep()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
