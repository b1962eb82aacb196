/*
 * Sleep timing for capacity, tagged with its source; the shared MISSING value has no timing
 * fields.
 */
package app.alvovel.ui

data class CapacitySleepEvidence(
    val sleepStartEpochSec: Long?,
    val wakeEpochSec: Long?,
    val napSleepMinutes: Double?,
    val source: Source,
) {
    enum class Source { SESSION, EXACT_PROVENANCE, MISSING }

    companion object {
        val MISSING = CapacitySleepEvidence(null, null, null, Source.MISSING)
    }
}
