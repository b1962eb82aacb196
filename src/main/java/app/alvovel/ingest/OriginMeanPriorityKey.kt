/*
 * Sort key for an origin mean paired with a number: the priority of its package name.
 */
package app.alvovel.ingest

internal object OriginMeanPriorityKey : (Pair<HealthConnectImporter.OriginPointMean, Long>) -> Comparable<*> {
    override fun invoke(it: Pair<HealthConnectImporter.OriginPointMean, Long>) = HealthConnectImporter.stepOriginPriority(it.first.packageName)
}
