package app.alvovel.ingest

/**
 * Orders HrSample values by ts through compareValues, earliest first.
 */
class HealthConnectImporter_selectCanonicalSleepSessions_sortedBy_1<T> : Comparator<HealthConnectImporter.SleepCandidate> {
    override fun compare(a: HealthConnectImporter.SleepCandidate, b: HealthConnectImporter.SleepCandidate): Int = compareValues(a.startTs, b.startTs)
}
