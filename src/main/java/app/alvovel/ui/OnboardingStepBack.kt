/*
 * Goes back one step by giving moveTo the callbacks, draft and step minus one.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.alvovel.analytics.TransformationDomain

/**
 * No lower bound is applied here: step 3 passes 2, step 0 passes -1.
 */
internal class OnboardingStepBack(private val step : MutableIntState , private val onProgress : (TransformationDomain. OnboardingDraft , Int
) -> Unit , private val draft : MutableState<TransformationDomain. OnboardingDraft > , ) : ( ) -> Unit { override fun invoke () = moveTo ( onProgress , step , draft
, step . intValue - 1 ) }
