package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

private class NutritionTrackingToggle(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Only trackMacros changes; other nutrition fields are copied from the captured draft.
        onChange(draft.copy(nutrition = draft.nutrition.copy(trackMacros = it)))
    }
}
