package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class BaselineField6Input(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val baseline: TransformationDomain.BaselineAssessment
) : (String) -> Unit {
    /**
     * Parses raw into the effort bounded to 0..10, sharing the same small range as hinge comfort and pain.
     */
    override fun invoke(raw: String) = onChange(draft.copy(baseline = baseline.copy(effort0To10 = boundedInt(raw, 0, 10))))
}
