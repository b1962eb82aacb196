package app.alvovel.ingest

/**
 * Accepts temperatures from 20.0 to 45.0 inclusive, both ends allowed.
 */
object HealthConnectImporter_import_33 : (Double) -> Boolean {
    override fun invoke(it: Double) = it in 20.0..45.0
}
