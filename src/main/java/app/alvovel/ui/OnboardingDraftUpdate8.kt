/*
 * Passes the full draft it receives to setDraft alongside the held state, with no field-level copy
 * in between.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.analytics.TransformationDomain

internal class OnboardingDraftUpdate8(private val draft : MutableState<TransformationDomain. OnboardingDraft>) : (TransformationDomain. OnboardingDraft) -> Unit { override fun invoke (it : TransformationDomain. OnboardingDraft) = setDraft ( draft , it ) }
