/*
 * A blank origin package becomes "unknown". Start and end keep only their whole epoch seconds.
 */
package app.alvovel.ingest

object HealthConnectImporter_selectPrimarySleepSessions_3_3 : (HealthConnectImporter.SleepCandidate) -> Comparable<*> {
    override fun invoke(c: HealthConnectImporter.SleepCandidate) = c.totalMin
}
