package app.alvovel.ingest

/**
 * Replaces any prior temperature; tempSum divided by tempCount yields exactly v.
 */
object HealthConnectImporter_import_34 : (HealthConnectImporter.DayAcc, Double) -> Unit {
    override fun invoke(d: HealthConnectImporter.DayAcc, v: Double) {
        d.tempSum = v; d.tempCount = 1
    }
}
