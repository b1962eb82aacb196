package app.alvovel.ingest

/**
 * Gives candidates with detailed stages the key 1, others 0.
 */
object HealthConnectImporter_selectPrimarySleepSessions_3_2 : (HealthConnectImporter.SleepCandidate) -> Comparable<*> {
    override fun invoke(c: HealthConnectImporter.SleepCandidate) = if (c.hasDetailedStages) 1 else 0
}
