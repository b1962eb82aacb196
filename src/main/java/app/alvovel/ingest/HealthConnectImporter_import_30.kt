package app.alvovel.ingest

/**
 * Overwrites any earlier value, so the day holds one SpO2 reading with count 1.
 */
object HealthConnectImporter_import_30 : (HealthConnectImporter.DayAcc, Double) -> Unit {
    override fun invoke(d: HealthConnectImporter.DayAcc, v: Double) {
        d.spo2Sum = v; d.spo2Count = 1
    }
}
