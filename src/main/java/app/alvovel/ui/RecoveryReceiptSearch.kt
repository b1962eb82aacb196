package app.alvovel.ui

import app.alvovel.data.DailyMetric

/** Tries each candidate source for the day's metric rows and returns the first
 *  receipt found together with its source id, or null when none yields one. */
internal suspend fun findRecoveryReceipt(
    latest: DailyMetric,
    vm: AppViewModel,
): Pair<RecoveryReceiptUi, String>? {
    // Order sets priority: the row's own device first, then the primary source, then fixed
    // fallbacks; distinct skips repeat queries.
    val sources = listOfNotNull(
        latest.deviceId,
        vm.repo.sourcePolicy.value.primarySourceId,
        "google-health-fitbit",
        "samsung-health",
        "health-connect",
    ).distinct()
    for (src in sources) {
        // Each source is queried for the same day, so the result never mixes days.
        val ui = recoveryReceiptFromRows(vm.repo.metricSeriesForDay(src, latest.day))
        if (ui != null) return ui to src
    }
    return null
}
