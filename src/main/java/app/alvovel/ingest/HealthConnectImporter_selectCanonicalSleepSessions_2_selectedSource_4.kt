package app.alvovel.ingest

/**
 * Uses endTs as the key, so later-ending sessions rank higher.
 */
object HealthConnectImporter_selectCanonicalSleepSessions_2_selectedSource_4 : (HealthConnectImporter.SleepCandidate) -> Comparable<*> {
    override fun invoke(candidate: HealthConnectImporter.SleepCandidate) = candidate.endTs
}
