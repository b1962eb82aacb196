/*
 * Counts the nights from one base source that have measured sleep, and the subset that also has
 * plausible overnight HRV. It keeps only days up to a cut-off and, optionally, from an epoch start
 * day. It returns these counts, with the cut-off day's own status, as an
 * OvernightCalibrationState.
 */
package app.alvovel.data

object OvernightCalibration {
    const val INITIAL_RECOVERY_TARGET_NIGHTS = 7

    fun evaluate(
        sourceId: String,
        days: List<DailyMetric>,
        throughDay: String,
        epochStartDay: String? = null,
        targetNights: Int = INITIAL_RECOVERY_TARGET_NIGHTS,
    ): OvernightCalibrationState {
        // Device ids are reduced to their base source, so records from variants of one source
        // count together, and the base id is what gets reported.
        val source = BodySourceIds.baseSource(sourceId)
        // Days are compared as strings, and grouping by day makes several records on one day count
        // as a single night.
        val eligibleDays = days.asSequence()
            .filter { BodySourceIds.baseSource(it.deviceId) == source }
            .filter { it.day <= throughDay }
            .filter { epochStartDay == null || it.day >= epochStartDay }
            .groupBy { it.day }

        val sleepNights = eligibleDays.filterValues { it.hasMeasuredSleep() }.keys
        // Sleep and HRV may come from different records on the same day; recovery nights are
        // always a subset of sleep nights.
        val recoveryNights = eligibleDays.filterValues {
            it.hasMeasuredSleep() && it.hasOvernightHrv()
        }.keys
        // If the cut-off day has no records, the list is empty and both current flags are false.
        val currentDay = eligibleDays[throughDay].orEmpty()

        // A target of zero or below becomes 1; lastEvidenceDay is the latest sleep night, or null
        // if none.
        return OvernightCalibrationState(
            sourceId = source,
            sourceLabel = BodySourceCatalog.displayName(source),
            measuredSleepNights = sleepNights.size,
            recoveryEvidenceNights = recoveryNights.size,
            targetNights = targetNights.coerceAtLeast(1),
            currentSleepMeasured = currentDay.hasMeasuredSleep(),
            currentRecoveryEvidenceMeasured = currentDay.hasMeasuredSleep() && currentDay.hasOvernightHrv(),
            lastEvidenceDay = (sleepNights + recoveryNights).maxOrNull(),
        )
    }

    private fun List<DailyMetric>.hasMeasuredSleep(): Boolean =
        any { it.totalSleepMin?.toDouble()?.let { minutes -> minutes.isFinite() && minutes > 0.0 } == true }

    private fun List<DailyMetric>.hasOvernightHrv(): Boolean =
        any {
            // Only finite HRV from 5.0 to 250.0 inclusive counts, so 4.9 or NaN is rejected.
            it.avgHrv?.toDouble()?.let { hrv ->
                hrv.isFinite() &&
                    hrv >= 5.0 &&
                    hrv <= 250.0
            } == true
        }
}
