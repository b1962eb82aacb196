/*
 * Sort key for an energy origin total: its summed value.
 */
package app.alvovel.ingest

internal object EnergyOriginValueKey : (HealthConnectImporter.EnergyOriginTotal) -> Comparable<*> {
    override fun invoke(it: HealthConnectImporter.EnergyOriginTotal) = it.value
}
