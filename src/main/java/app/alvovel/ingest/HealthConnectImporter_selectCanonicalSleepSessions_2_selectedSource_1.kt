/*
 * Appends each ActiveCaloriesBurnedRecord to the caller's shared list as one ActiveKcalEvidence
 * entry, with energy in kilocalories.
 */
package app.alvovel.ingest

object HealthConnectImporter_selectCanonicalSleepSessions_2_selectedSource_1 : (HealthConnectImporter.SleepCandidate) -> Comparable<*> {
    override fun invoke(candidate: HealthConnectImporter.SleepCandidate) = if (HealthConnectImporter.isFitbitOrigin(candidate.sourcePackage)) 1 else 0
}
