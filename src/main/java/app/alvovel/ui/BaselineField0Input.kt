package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

private class BaselineField0Input(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val baseline: TransformationDomain.BaselineAssessment
) : (String) -> Unit {
    /**
     * Parses raw into value0 bounded to 0..60 and replaces the whole draft through onChange,
     * keeping other baseline fields.
     */
    override fun invoke(raw: String) = onChange(draft.copy(baselineAssessment = baseline.copy(value0 = boundedInt(raw, 0, 60))))
}
