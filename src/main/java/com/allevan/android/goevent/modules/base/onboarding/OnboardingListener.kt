package com.allevan.android.goevent.modules.base.onboarding

/**
 * The host of the onboarding steps, told when a step is done.
 */
interface OnboardingListener {
    fun proceedToNextStep()
}
