/*
 * Sort key for a sleep candidate: its end timestamp.
 */
package app.alvovel.ingest

internal object SleepCandidateEndTsKey : (HealthConnectImporter.SleepCandidate) -> Comparable<*> {
    override fun invoke(it: HealthConnectImporter.SleepCandidate) = it.endTs
}
