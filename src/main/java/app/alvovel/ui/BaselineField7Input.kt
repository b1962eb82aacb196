package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

private class BaselineField7Input(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val baseline: TransformationDomain.BaselineAssessment
) : (String) -> Unit {
    /**
     * Parses raw into value7 bounded to 0..10; the result replaces only value7 within the captured
     * baseline.
     */
    override fun invoke(raw: String) = onChange(draft.copy(baselineAssessment = baseline.copy(value7 = boundedInt(raw, 0, 10))))
}
