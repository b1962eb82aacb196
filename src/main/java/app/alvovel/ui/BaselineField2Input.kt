package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

private class BaselineField2Input(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val baseline: TransformationDomain.BaselineAssessment
) : (String) -> Unit {
    /**
     * Parses raw into value2 bounded to 0..60; the draft and baseline captured at construction are
     * the base copied.
     */
    override fun invoke(raw: String) = onChange(draft.copy(baselineAssessment = baseline.copy(value2 = boundedInt(raw, 0, 60))))
}
