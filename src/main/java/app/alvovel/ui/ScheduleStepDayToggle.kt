/*
 * Click callback for one fixed day that sends onChange a copy of the captured draft whose
 * availableDays is replaced by toggle(day).
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain
import java.time.DayOfWeek

internal class ScheduleStepDayToggle(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft,
    private val day: DayOfWeek,
) : Function0<Unit> {
    override fun invoke() {
        onChange(draft.copy(availableDays = draft.availableDays.toggle(day)))
    }
}
