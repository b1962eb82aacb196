package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

/**
 * Click callback that replaces calculationSex with the fixed raw string given at construction.
 */
internal class ProfileStepRawAction(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val raw: String,
) : Function0<Unit> {
    override fun invoke() {
        onChange(draft.copy(calculationSex = raw))
    }
}
