/*
 * Replaces the draft's nutrition allergies with the given set and reports the new draft through
 * onChange.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

private class NutritionAllergiesChange(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : (Set<String>) -> Unit {
    /**
     * An empty set clears every allergy; other nutrition fields stay as in the captured draft.
     */
    override fun invoke(it: Set<String>) {
        onChange(draft.copy(nutrition = draft.nutrition.copy(allergies = it)))
    }
}
