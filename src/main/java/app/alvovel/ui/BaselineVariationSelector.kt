/*
 * Click handler that writes its fixed variation, lowercased, into the captured baseline and hands
 * the copied draft to onChange.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class BaselineVariationSelector(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val baseline: TransformationDomain.BaselineAssessment,
    private val variation: String
) : () -> Unit {
    /**
     * Lowercasing is locale-invariant.
     */
    override fun invoke() = onChange(
        draft.copy(baseline = baseline.copy(pushUpVariation = variation.lowercase()))
    )
}
