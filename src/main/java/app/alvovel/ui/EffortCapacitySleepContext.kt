package app.alvovel.ui

/**
 * Sleep context for the EFFORT card: the day it belongs to, whether it has
 * loaded, the wake time and the nap sleep minutes.
 */
private data class EffortCapacitySleepContext(
    val dayKey: String?,
    val loaded: Boolean,
    val wakeEpochSec: Long?,
    val napSleepMinutes: Double?,
)
