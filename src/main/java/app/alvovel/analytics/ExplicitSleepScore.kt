package app.alvovel.analytics

/**
 * A sleep score supplied directly by the source identified by [sourceId],
 * optionally tagged with the [modelVersion] that produced it.
 */
data class ExplicitSleepScore(val value: Double, val sourceId: String, val modelVersion: Int? = null)
