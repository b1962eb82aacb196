/*
 * Per-day sleep timing fields, with a flag marking whether they're loaded.
 */
package app.alvovel.ui

data class CapacitySleepContext(
    val dayKey: String,
    val loaded: Boolean,
    val sleepStartEpochSec: Long?,
    val wakeEpochSec: Long?,
    val napSleepMinutes: Double?,
)
