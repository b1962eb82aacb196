/*
 * Receives a new limitations list, copies the current draft with only that list replaced, and
 * hands the copy to setDraft.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.analytics.TransformationDomain

internal class LimitationsUpdate(private val draft : MutableState<TransformationDomain. OnboardingDraft >) : (List <TransformationDomain.Limitation >) -> Unit { override fun invoke (it : List <TransformationDomain.Limitation >) = setDraft ( draft , draft . value . copy ( limitations = it ) ) }
