/*
 * Sort key for a sleep candidate: its total minutes.
 */
package app.alvovel.ingest

internal object SleepCandidateTotalMinKey : (HealthConnectImporter.SleepCandidate) -> Comparable<*> {
    override fun invoke(it: HealthConnectImporter.SleepCandidate) = it.totalMin
}
