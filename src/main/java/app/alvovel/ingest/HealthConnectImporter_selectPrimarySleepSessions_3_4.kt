package app.alvovel.ingest

/**
 * Keys by endTs; a later end scores higher.
 */
object HealthConnectImporter_selectPrimarySleepSessions_3_4 : (HealthConnectImporter.SleepCandidate) -> Comparable<*> {
    override fun invoke(c: HealthConnectImporter.SleepCandidate) = c.endTs
}
