package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

/**
 * Builds a new draft from the captured one, so a stale draft overwrites newer edits.
 */
internal class DailyContextDoubleChange(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Unparseable text such as "" or "7x" clears typicalSleepHours to null rather than keeping the
        // previous value.
        onChange(draft.copy(typicalSleepHours = value.toDoubleOrNull()))
    }
}
