/*
 * Text-field callback that writes the parsed age into a copy of the captured draft.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class ProfileStepAgeInput(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        // Unparsable text such as "25.5" stores null.
        onChange(draft.copy(ageYears = text.toIntOrNull()))
    }
}
