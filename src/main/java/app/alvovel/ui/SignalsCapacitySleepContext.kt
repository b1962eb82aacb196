/*
 * Groups one day key, a loaded flag, and an optional wake time and nap length.
 */
package app.alvovel.ui

private data class SignalsCapacitySleepContext(
    val dayKey: String,
    val loaded: Boolean,
    val wakeEpochSec: Long?,
    val napSleepMinutes: Double?
)
