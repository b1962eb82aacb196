package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.analytics.TransformationDomain

/**
 * Copies the current draft with only the safety screening swapped, leaving every other field as it was.
 */
internal class SafetyScreeningUpdate(private val draft : MutableState<TransformationDomain. OnboardingDraft >) : (TransformationDomain. SafetyScreening) -> Unit { override fun invoke (it : TransformationDomain. SafetyScreening) = setDraft ( draft , draft . value . copy ( safety = it ) ) }
