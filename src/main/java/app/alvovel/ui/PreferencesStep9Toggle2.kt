package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

/**
 * Checkbox callback that copies the captured draft with only floorExercisesAllowed changed.
 */
internal class PreferencesStep9Toggle2(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        onChange(draft.copy(floorExercisesAllowed = checked))
    }
}
