/*
 * Replaces the day's temp sum with v and sets its count to one, discarding earlier values.
 */
package app.alvovel.ingest

import app.alvovel.data.HrSample

class HealthConnectImporter_readHeartRateReplacement_sortedBy_1<T> : Comparator<HrSample> {
    override fun compare(a: HrSample, b: HrSample): Int = compareValues(a.ts, b.ts)
}
