package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

private class BaselineField6Input(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val baseline: TransformationDomain.BaselineAssessment
) : (String) -> Unit {
    /**
     * Parses raw into value6 bounded to 0..10, sharing the same small range as value3 and value7.
     */
    override fun invoke(raw: String) = onChange(draft.copy(baselineAssessment = baseline.copy(value6 = boundedInt(raw, 0, 10))))
}
