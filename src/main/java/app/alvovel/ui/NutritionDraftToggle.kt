/*
 * Sets the draft's top-level reminders flag, not a nutrition field, and passes the updated copy to
 * onChange.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

private class NutritionDraftToggle(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        onChange(draft.copy(reminders = it))
    }
}
