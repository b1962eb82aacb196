/*
 * Toggles a workout day's skipped state by passing the stored plan, the day and the new skipped
 * value to the callback.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain
import app.alvovel.analytics.TransformationPlanExecution
import app.alvovel.data.TransformationRepository

internal class SetDaySkippedAction(
    private val onSetSkipped: (TransformationRepository.StoredPlan, TransformationDomain.WorkoutDay, Boolean) -> Unit,
    private val stored: TransformationRepository.StoredPlan,
    private val day: TransformationDomain.WorkoutDay,
    private val dayExecution: TransformationPlanExecution.DayExecution?
) : () -> Unit {
    /**
     * The new value is true unless the day is already SKIPPED. A null execution counts as not
     * skipped. For example, SKIPPED gives false, while any other status or null gives true.
     */
    override fun invoke() {
        onSetSkipped(
            stored,
            day,
            dayExecution?.status != TransformationPlanExecution.Status.SKIPPED,
        )
    }
}
