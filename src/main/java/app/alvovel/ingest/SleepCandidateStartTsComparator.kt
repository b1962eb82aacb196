/*
 * Orders sleep candidates by start timestamp, earliest first; two candidates that start at the
 * same time compare as equal.
 */
package app.alvovel.ingest

import java.util.Comparator

internal class SleepCandidateStartTsComparator : Comparator<HealthConnectImporter.SleepCandidate> {
    override fun compare(o1: HealthConnectImporter.SleepCandidate?, o2: HealthConnectImporter.SleepCandidate?): Int = compareValuesBy(o1!!, o2!!,
        HealthConnectImporter.SleepCandidate::startTs)
}
