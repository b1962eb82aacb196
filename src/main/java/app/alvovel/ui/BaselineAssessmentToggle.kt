/*
 * Turns a checkbox state into a copied onboarding draft whose baseline is a default assessment or
 * none.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class BaselineAssessmentToggle(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft
) : (Boolean) -> Unit {
    /**
     * Passing true always resets to defaults, discarding any baseline values already entered.
     */
    override fun invoke(included: Boolean) = onChange(
        draft.copy(
            baseline = if (included) TransformationDomain.BaselineAssessment() else null
        )
    )
}
