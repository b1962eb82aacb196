/*
 * Sort key for an interval value: its end time in epoch seconds.
 */
package app.alvovel.ingest

internal object IntervalEndEpochSecKey : (HealthConnectImporter.IntervalValue) -> Comparable<*> {
    override fun invoke(it: HealthConnectImporter.IntervalValue) = it.endEpochSec
}
