package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class BaselineField3Input(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val baseline: TransformationDomain.BaselineAssessment
) : (String) -> Unit {
    /**
     * Parses raw into the hinge comfort bounded to 0..10; a stale captured baseline would overwrite fields
     * changed since construction.
     */
    override fun invoke(raw: String) = onChange(draft.copy(baseline = baseline.copy(hingeComfort0To10 = boundedInt(raw, 0, 10))))
}
