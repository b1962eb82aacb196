/*
 * Parses text input into the draft's meals-per-day count and reports the new draft through
 * onChange.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

import kotlin.ranges.coerceIn

private class NutritionMealsChange(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : (String) -> Unit {
    /**
     * Input "12" becomes 10, "0" becomes 1, and "" or "two" becomes null, clearing the count.
     */
    override fun invoke(it: String) {
        onChange(draft.copy(nutrition = draft.nutrition.copy(mealsPerDay = it.toIntOrNull()?.coerceIn(1, 10))))
    }
}
