/*
 * Two pure helpers: one checks whether a stored day has cardiovascular, sleep and settled score
 * data, the other picks a vibration count for zone changes.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

internal fun settledDailyCoreReady(day: DailyMetric?): Boolean {
    if (day == null) return false
    val cardiovascularReady = day.avgHrv?.isFinite() == true && (day.restingHr ?: 0) > 0
    // Any single sleep sign passes, for example deepMin of 0 alone.
    val sleepReady = (day.totalSleepMin ?: 0.0) > 0 ||
        day.efficiency?.isFinite() == true ||
        day.deepMin != null ||
        day.remMin != null
    val settledScoresReady = day.recovery?.isFinite() == true && day.strain?.isFinite() == true
    return cardiovascularReady && sleepReady && settledScoresReady
}

internal fun zoneCoachBuzzLoops(
    previousZone: Int,
    zone: Int,
    recoveryEnabled: Boolean,
): Int = when {
    previousZone == -1 || zone == previousZone -> 0
    // For example, 4 to 5 gives 3; 3 to 1 with recovery enabled gives 1.
    zone == 5 && previousZone < 5 -> 3
    zone <= 1 && previousZone > 1 && recoveryEnabled -> 1
    else -> 0
}
