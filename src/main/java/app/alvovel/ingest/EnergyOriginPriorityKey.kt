/*
 * Sort key for an energy origin total: the priority stepOriginPriority gives its package name.
 */
package app.alvovel.ingest

internal object EnergyOriginPriorityKey : (HealthConnectImporter.EnergyOriginTotal) -> Comparable<*> {
    override fun invoke(it: HealthConnectImporter.EnergyOriginTotal) = HealthConnectImporter.stepOriginPriority(it.packageName)
}
