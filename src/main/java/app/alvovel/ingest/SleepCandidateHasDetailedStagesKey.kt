/*
 * Sort key for a sleep candidate: 1 with detailed stages, 0 without.
 */
package app.alvovel.ingest

internal object SleepCandidateHasDetailedStagesKey : (HealthConnectImporter.SleepCandidate) -> Comparable<*> {
    override fun invoke(it: HealthConnectImporter.SleepCandidate) = if (it.hasDetailedStages) 1 else 0
}
