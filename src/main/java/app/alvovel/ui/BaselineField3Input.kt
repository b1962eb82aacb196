package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

private class BaselineField3Input(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val baseline: TransformationDomain.BaselineAssessment
) : (String) -> Unit {
    /**
     * Parses raw into value3 bounded to 0..10; a stale captured baseline would overwrite fields
     * changed since construction.
     */
    override fun invoke(raw: String) = onChange(draft.copy(baselineAssessment = baseline.copy(value3 = boundedInt(raw, 0, 10))))
}
