package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class BaselineField0Input(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val baseline: TransformationDomain.BaselineAssessment
) : (String) -> Unit {
    /**
     * Parses raw into the sit-to-stand repetitions bounded to 0..60 and replaces the whole draft through onChange,
     * keeping other baseline fields.
     */
    override fun invoke(raw: String) = onChange(draft.copy(baseline = baseline.copy(sitToStandRepetitions = boundedInt(raw, 0, 60))))
}
