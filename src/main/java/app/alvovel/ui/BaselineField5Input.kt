package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class BaselineField5Input(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val baseline: TransformationDomain.BaselineAssessment
) : (String) -> Unit {
    /**
     * Parses raw into the brisk walk minutes bounded to 0..180, then hands a new draft to onChange instead of
     * mutating.
     */
    override fun invoke(raw: String) = onChange(draft.copy(baseline = baseline.copy(briskWalkMinutes = boundedInt(raw, 0, 180))))
}
