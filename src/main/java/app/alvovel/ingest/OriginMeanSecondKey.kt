/*
 * Sort key for an origin mean paired with a number: that number.
 */
package app.alvovel.ingest

internal object OriginMeanSecondKey : (Pair<HealthConnectImporter.OriginPointMean, Long>) -> Comparable<*> {
    override fun invoke(it: Pair<HealthConnectImporter.OriginPointMean, Long>) = it.second
}
