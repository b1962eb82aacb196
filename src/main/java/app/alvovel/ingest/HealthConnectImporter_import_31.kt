package app.alvovel.ingest

/**
 * Accepts respiratory rates from 4.0 to 60.0 inclusive; values outside are rejected.
 */
object HealthConnectImporter_import_31 : (Double) -> Boolean {
    override fun invoke(it: Double) = it in 4.0..60.0
}
