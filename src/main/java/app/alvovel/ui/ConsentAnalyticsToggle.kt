package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

private class ConsentAnalyticsToggle(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft
) : (Boolean) -> Unit {
    /**
     * Copies the checked state into consentAnalytics, independent of consentTerms; each toggle
     * changes only its field.
     */
    override fun invoke(checked: Boolean) = onChange(draft.copy(consentAnalytics = checked))
}
