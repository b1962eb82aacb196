/*
 * Matches metrics on the same device whose day is strictly earlier; same-day rows fail.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric

internal class CoachBrainComposePrevious(
    private val day: DailyMetric,
) : (DailyMetric) -> Boolean {
    override fun invoke(candidate: DailyMetric): Boolean =
        candidate.day < day.day && candidate.deviceId == day.deviceId
}
