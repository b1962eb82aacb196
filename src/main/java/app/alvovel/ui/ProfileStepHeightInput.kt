/*
 * Text-field callback that writes the parsed height into a copy of the captured draft for
 * onChange.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class ProfileStepHeightInput(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        // "172.5" parses, but "172cm" stores null.
        onChange(draft.copy(heightCm = text.toDoubleOrNull()))
    }
}
