/*
 * Checkbox callback that sends onChange a copy of the captured draft with only quietRequired
 * changed.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class PreferencesStep9Toggle1(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        // Always starts from the construction-time draft.
        onChange(draft.copy(quietRequired = checked))
    }
}
