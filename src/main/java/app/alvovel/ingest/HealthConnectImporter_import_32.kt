package app.alvovel.ingest

/**
 * Overwrites rather than adds, so the average equals this single respiration value.
 */
object HealthConnectImporter_import_32 : (HealthConnectImporter.DayAcc, Double) -> Unit {
    override fun invoke(d: HealthConnectImporter.DayAcc, v: Double) {
        d.respSum = v; d.respCount = 1
    }
}
