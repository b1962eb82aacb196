package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class BaselineField4Input(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val baseline: TransformationDomain.BaselineAssessment
) : (String) -> Unit {
    /**
     * Parses raw into the core hold seconds bounded to 0..300, the widest range here; other baseline fields are
     * copied unchanged.
     */
    override fun invoke(raw: String) = onChange(draft.copy(baseline = baseline.copy(coreHoldSeconds = boundedInt(raw, 0, 300))))
}
