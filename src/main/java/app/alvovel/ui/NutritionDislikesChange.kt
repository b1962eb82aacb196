package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

private class NutritionDislikesChange(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : (Set<String>) -> Unit {
    override fun invoke(it: Set<String>) {
        // Replaces the whole dislikes set; an empty set clears every dislike.
        onChange(draft.copy(nutrition = draft.nutrition.copy(dislikes = it)))
    }
}
