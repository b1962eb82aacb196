/*
 * Delegates to loadSleepSourceTruth, passing its nullable result straight through unchanged.
 */
package app.alvovel.ui

import app.alvovel.data.SourceTruthMetric

suspend fun sleepSourceTruthLoad(vm: AppViewModel, selectedDay: String): SourceTruthMetric? =
    loadSleepSourceTruth(vm, selectedDay)
