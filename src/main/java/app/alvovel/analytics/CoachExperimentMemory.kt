/*
 * Holds one coach experiment record as an immutable value: only the first six properties must be
 * given, and the rest default to a "forming", zero-count, incomplete, stable-source state.
 */
package app.alvovel.analytics

/**
 * Being a data class, equality, hashing and copy cover all sixteen properties, so changing one
 * field means copying the record.
 */
data class CoachExperimentMemory(
    val id: String,
    val title: String,
    val detail: String,
    val sourceId: String?,
    val importance: Int,
    val statusTag: String,
    val sourceEpochDay: String? = null,
    val startDay: String? = null,
    val endDay: String? = null,
    val pairedCycles: Int = 0,
    val adherencePct: Int = 0,
    val evidenceQuality: String = "forming",
    val excludedPairs: Int = 0,
    val protocolViolations: Int = 0,
    val protocolComplete: Boolean = false,
    val sourceStable: Boolean = true
)
