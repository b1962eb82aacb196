package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class BaselineField2Input(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val baseline: TransformationDomain.BaselineAssessment
) : (String) -> Unit {
    /**
     * Parses raw into the push-up repetitions bounded to 0..60; the draft and baseline captured at construction are
     * the base copied.
     */
    override fun invoke(raw: String) = onChange(draft.copy(baseline = baseline.copy(pushUpRepetitions = boundedInt(raw, 0, 60))))
}
