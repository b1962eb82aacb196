/*
 * Sort key for an origin mean paired with a number: its sample count.
 */
package app.alvovel.ingest

internal object OriginMeanSampleCountKey : (Pair<HealthConnectImporter.OriginPointMean, Long>) -> Comparable<*> {
    override fun invoke(it: Pair<HealthConnectImporter.OriginPointMean, Long>) = it.first.sampleCount
}
