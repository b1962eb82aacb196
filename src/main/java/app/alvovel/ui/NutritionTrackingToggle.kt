package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class NutritionTrackingToggle(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Only calorieTrackingWanted changes; other nutrition fields are copied from the captured draft.
        onChange(draft.copy(nutrition = draft.nutrition.copy(calorieTrackingWanted = it)))
    }
}
