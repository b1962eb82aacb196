package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class ConsentAnalyticsToggle(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft
) : (Boolean) -> Unit {
    /**
     * Copies the checked state into cloudLearningEnabled, independent of consentAccepted; each toggle
     * changes only its field.
     */
    override fun invoke(checked: Boolean) = onChange(draft.copy(cloudLearningEnabled = checked))
}
