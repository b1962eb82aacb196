package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class BaselineField7Input(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val baseline: TransformationDomain.BaselineAssessment
) : (String) -> Unit {
    /**
     * Parses raw into the pain bounded to 0..10; the result replaces only the pain within the captured
     * baseline.
     */
    override fun invoke(raw: String) = onChange(draft.copy(baseline = baseline.copy(pain0To10 = boundedInt(raw, 0, 10))))
}
