package app.alvovel.ingest

object HealthConnectImporter_selectCanonicalSleepSessions_2_selectedSource_3 : (HealthConnectImporter.SleepCandidate) -> Comparable<*> {
    /**
     * Adds each heart-rate sample to the bucket for its day in zone, so hrSum / hrCount gives that
     * day's mean bpm.
     */
    override fun invoke(candidate: HealthConnectImporter.SleepCandidate) = candidate.totalMin
}
