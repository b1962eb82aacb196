/*
 * Holds one day's local and cloud scores, their deltas and provenance, and decides whether the two
 * agree.
 */
package app.alvovel.cloud

import kotlin.math.abs

data class AlvovelCloudParity(
    val day: String,
    val clientModelVersion: Int,
    val modelVersion: Int,
    val origin: String,
    val recoveryProvenance: String,
    val sleepProvenance: String,
    val exertionProvenance: String,
    val recoveryDelta: Double?,
    val sleepDelta: Double?,
    val exertionDelta: Double?,
    val localRecovery: Double?,
    val cloudRecovery: Double?,
    val localSleep: Double?,
    val cloudSleep: Double?,
    val localExertion: Double?,
    val cloudExertion: Double?,
    val updatedAtMs: Long
) {
    /**
     * True only if a positive client model version equals modelVersion and every delta is non-null
     * with magnitude at most 0.25, so a sleepDelta of -0.3 fails.
     */
    val withinTolerance: Boolean
        get() = clientModelVersion > 0 &&
            clientModelVersion == modelVersion &&
            listOf(recoveryDelta, sleepDelta, exertionDelta).all { it != null && abs(it) <= 0.25 }
}
