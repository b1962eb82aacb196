package app.alvovel.ingest

/**
 * Sort key that gives 1 to a candidate whose sourcePackage passes isFitbitOrigin and 0 to any
 * other candidate.
 */
class HealthConnectImporter_selectPrimarySleepSessions_sortedBy_1<T> : Comparator<HealthConnectImporter.SleepCandidate> {
    override fun compare(a: HealthConnectImporter.SleepCandidate, b: HealthConnectImporter.SleepCandidate): Int = compareValues(a.startTs, b.startTs)
}
