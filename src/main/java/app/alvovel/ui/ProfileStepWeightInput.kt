/*
 * Text-field callback that writes the parsed weight into a copy of the captured draft for
 * onChange.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class ProfileStepWeightInput(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        // "68.4" parses, but "68kg" stores null.
        onChange(draft.copy(weightKg = text.toDoubleOrNull()))
    }
}
