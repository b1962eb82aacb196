package app.alvovel.ingest

/**
 * Sums session durations per origin; an absent origin sums to 0. Example: 600 and 1200 seconds
 * give 1800.
 */
class HealthConnectImporter_selectWorkoutSessions_2_selectedPackage_1_3(private val byOrigin: Map<String, List<HealthConnectImporter.WorkoutOriginCandidate>>) : (String) -> Comparable<*> {
    override fun invoke(it: String) = byOrigin[it].orEmpty().sumOf { candidate -> candidate.row.endTs - candidate.row.startTs }
}
