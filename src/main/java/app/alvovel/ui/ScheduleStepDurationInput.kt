/*
 * Text-field callback that writes the parsed session length into a copy of the captured draft.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class ScheduleStepDurationInput(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        // Only whole numbers parse, so "30.5" or "abc" stores null.
        onChange(draft.copy(sessionMinutes = text.toIntOrNull()))
    }
}
