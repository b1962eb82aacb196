package app.alvovel.ingest

/**
 * Ranks candidates with detailed stages as 1, others 0.
 */
object HealthConnectImporter_selectCanonicalSleepSessions_2_selectedSource_2 : (HealthConnectImporter.SleepCandidate) -> Comparable<*> {
    override fun invoke(candidate: HealthConnectImporter.SleepCandidate) = if (candidate.hasDetailedStages) 1 else 0
}
