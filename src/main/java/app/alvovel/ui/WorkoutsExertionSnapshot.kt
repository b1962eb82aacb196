/*
 * Builds today's exertion snapshot from the rows of the source that wins the "effort" metric, or
 * returns null if that fails.
 */
package app.alvovel.ui

import app.alvovel.analytics.DailyExertionEvidence
import app.alvovel.data.SourceTruthResolver

internal suspend fun loadWorkoutsExertionSnapshot(
    vm: AppViewModel,
    todayKey: String,
): DailyExertionEvidence.Snapshot? {
    return runCatching {
        // If no winner is resolved for today, the result is null and no series is read.
        val sourceId = SourceTruthResolver.metric(vm.repo, todayKey, "effort")?.winnerSourceId ?: return@runCatching null
        val rows = vm.repo.metricSeriesForDay(sourceId, todayKey)
        DailyExertionEvidence.fromRows(sourceId, todayKey, rows)
    }.getOrNull()
}
