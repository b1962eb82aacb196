/*
 * Moves onboarding forward one step through moveTo until step reaches 12, then finishes by
 * reporting the profile, plan and cloud-learning flag to onComplete.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.alvovel.analytics.TransformationDomain

internal class OnboardingAdvance(private val completeProfile : TransformationDomain. Profile? , private val generatedPlan : TransformationDomain. WorkoutPlan? , private val onComplete : (TransformationDomain. Profile , TransformationDomain. WorkoutPlan , Boolean) -> Unit , private val step : MutableIntState , private val onProgress : (TransformationDomain. OnboardingDraft , Int) -> Unit , private val draft : MutableState<TransformationDomain. OnboardingDraft > , ) : ( ) -> Unit { override fun invoke () {
    // At step 12 or higher nothing happens unless both profile and plan are non-null, while step
    // 11 simply moves to 12.
    if (step . intValue < 12) moveTo (
        onProgress = onProgress , step = step , draft = draft , nextValue = step . intValue + 1 )
    else completeProfile?.let { profile -> generatedPlan?.let { plan -> onComplete (
        profile , plan , draft . value . cloudLearningEnabled ) } }
} }
