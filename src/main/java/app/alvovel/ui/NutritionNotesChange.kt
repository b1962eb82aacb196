/*
 * Stores free text as the draft's dietaryPattern and reports the new draft through onChange.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class NutritionNotesChange(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : (String) -> Unit {
    /**
     * Text is cut to its first 80 characters; if those are blank, dietaryPattern becomes null.
     */
    override fun invoke(value: String) {
        onChange(draft.copy(nutrition = draft.nutrition.copy(dietaryPattern = value.take(80).ifBlank { null })))
    }
}
