/*
 * Sort key for an interval value: its start time in epoch seconds.
 */
package app.alvovel.ingest

internal object IntervalStartEpochSecKey : (HealthConnectImporter.IntervalValue) -> Comparable<*> {
    override fun invoke(it: HealthConnectImporter.IntervalValue) = it.startEpochSec
}
