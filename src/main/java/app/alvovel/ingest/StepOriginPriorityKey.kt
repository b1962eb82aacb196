/*
 * Sort key for a step origin total: the priority of its package name.
 */
package app.alvovel.ingest

internal object StepOriginPriorityKey : (HealthConnectImporter.StepOriginTotal) -> Comparable<*> {
    override fun invoke(it: HealthConnectImporter.StepOriginTotal) = HealthConnectImporter.stepOriginPriority(it.packageName)
}
