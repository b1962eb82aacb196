package app.alvovel.ui

import app.alvovel.analytics.DailyBodyBundle
import app.alvovel.data.DailyMetric

/** History can contain the provisional current day only when that day is the live publication. */
internal fun DailyModelPublication.publishedHistory(raw: List<DailyMetric>): List<DailyMetric> {
    // Unrenderable publications expose no history, so no stale day leaks into history.
    if (!isRenderable) return emptyList()
    val currentMetric = metric ?: return emptyList()
    // Any raw row for the published day is replaced by the published metric, so that day appears
    // exactly once and sorting keeps day order.
    return (raw.filterNot { it.day == dayKey } + currentMetric)
        .sortedBy(DailyMetric::day)
}

/** Intelligence rows follow the same ownership rule as metric rows. */
internal fun DailyModelPublication.publishedBundles(
    raw: Map<String, DailyBodyBundle>,
): Map<String, DailyBodyBundle> {
    if (!isRenderable) return emptyMap()
    // Raw bundles for the published day are dropped even when core is null, so only the published
    // core can represent that day.
    val bounded = raw.filterKeys { it != dayKey }.toMutableMap()
    core?.let { bounded[it.day] = it }
    return bounded
}

/**
 * Starts a refresh either from an empty publication or from the current one narrowed to the
 * expected day.
 */
internal fun beginDailyModelRefresh(
    current: DailyModelPublication,
    expectedDay: String,
    discardExisting: Boolean,
    nowEpochSec: Long,
): DailyModelPublication = if (discardExisting) {
    // Discarding starts from EMPTY, so the refresh keeps no prior day's data.
    DailyModelPublication.EMPTY
} else {
    current.forExpectedDay(expectedDay)
}.beginRefresh(nowEpochSec)

/**
 * The publication is blanked only when nothing renderable remains for the expected day and no
 * settled full bundle exists.
 */
internal fun shouldBlankDailyModelForRefresh(
    current: DailyModelPublication,
    expectedDay: String,
    hasSettledFullBundle: Boolean,
): Boolean = !current.forExpectedDay(expectedDay).isRenderable && !hasSettledFullBundle

/**
 * A resolved day backed by a settled full bundle or a limited Capacity anchor yields
 * (true, false); anything else yields (false, true).
 */
internal fun dailyModelBootstrapDecision(
    resolvedDay: DailyMetric?,
    hasSettledFullBundle: Boolean,
    hasLimitedCapacityAnchor: Boolean,
): DailyModelBootstrapDecision = if (resolvedDay != null && (hasSettledFullBundle || hasLimitedCapacityAnchor)) {
    // The first flag means a resolved day is usable now, the second that a full refresh is still
    // required.
    DailyModelBootstrapDecision(true, false)
} else {
    DailyModelBootstrapDecision(false, true)
}

/** Changed source data, a blanked refresh or an unrenderable publication force replacement. */
internal fun shouldReplacePublicationAfterRefresh(
    current: DailyModelPublication,
    blankedForRefresh: Boolean,
    sourceDataChanged: Boolean,
): Boolean = sourceDataChanged || blankedForRefresh || !current.isRenderable

/**
 * A snapshot may publish when its transaction is explicitly final, or when no transaction is in
 * progress and no incomplete initial snapshot is held back.
 */
internal fun bodySnapshotPublicationAllowed(
    foregroundTransactionInProgress: Boolean,
    backgroundTransactionInProgress: Boolean,
    initialIncompleteSnapshotHeld: Boolean,
    explicitTransactionFinal: Boolean = false,
): Boolean = explicitTransactionFinal ||
    (!foregroundTransactionInProgress && !backgroundTransactionInProgress && !initialIncompleteSnapshotHeld)

/** Picks the published value for today and the historical value for any other day. */
internal fun <T> publishedCurrentOrHistorical(
    dayOffset: Int,
    publishedCurrent: T,
    historical: T,
): T = if (dayOffset == 0) publishedCurrent else historical
