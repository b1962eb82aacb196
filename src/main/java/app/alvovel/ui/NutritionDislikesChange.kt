package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class NutritionDislikesChange(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : (Set<String>) -> Unit {
    override fun invoke(it: Set<String>) {
        // Replaces the whole restrictions set; an empty set clears every restriction.
        onChange(draft.copy(nutrition = draft.nutrition.copy(restrictions = it)))
    }
}
