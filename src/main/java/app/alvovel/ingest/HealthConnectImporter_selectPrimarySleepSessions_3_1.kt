package app.alvovel.ingest

/**
 * Ranks Fitbit origins as 1 and every other origin as 0.
 */
object HealthConnectImporter_selectPrimarySleepSessions_3_1 : (HealthConnectImporter.SleepCandidate) -> Comparable<*> {
    override fun invoke(c: HealthConnectImporter.SleepCandidate) = if (HealthConnectImporter.isFitbitOrigin(c.sourcePackage)) 1 else 0
}
