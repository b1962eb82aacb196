/*
 * Click callback that makes one goal the draft's primary goal and reports the updated copy through
 * onChange.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

private class GoalStepToggle(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val goal: TransformationDomain.Goal,
) : () -> Unit {
    /**
     * The goal is removed from secondaryGoals so it is never both primary and secondary; the
     * previous primary is not added back as secondary.
     */
    override fun invoke() {
        onChange(
            draft.copy(
                primaryGoal = goal,
                secondaryGoals = draft.secondaryGoals - goal,
            ),
        )
    }
}
