/*
 * Holds one source's calibration counts and derives progress and readiness from them.
 */
package app.alvovel.data

data class OvernightCalibrationState(
    val sourceId: String,
    val sourceLabel: String,
    val measuredSleepNights: Int,
    val recoveryEvidenceNights: Int,
    val targetNights: Int,
    val currentSleepMeasured: Boolean,
    val currentRecoveryEvidenceMeasured: Boolean,
    val lastEvidenceDay: String?,
) {
    /**
     * Clamped for display, so 9 nights with a target of 7 shows 7.
     */
    val recoveryProgressNights: Int get() = recoveryEvidenceNights.coerceIn(0, targetNights)
    /**
     * Uses the raw count, so exactly 7 of 7 is ready.
     */
    val initialRecoveryBaselineReady: Boolean get() = recoveryEvidenceNights >= targetNights
}
