/*
 * Holds one immutable snapshot of a day's model with a phase, a revision and the data behind it,
 * and moves between states by returning new copies. EMPTY is the shared baseline with every
 * headline score marked missing. beginRefresh and finishRefreshWithoutReplacement bracket a
 * refresh that publishes nothing new. The limited and settled factories build a fresh snapshot
 * whose revision is one past the caller's previous revision. The derived properties read through
 * the live bundle's evidence, so they yield null whenever live is null.
 */
package app.alvovel.ui

import app.alvovel.analytics.BodyMetricContracts
import app.alvovel.analytics.CapacityModel
import app.alvovel.analytics.DailyBodyBundle
import app.alvovel.analytics.DailyEvidenceReadiness
import app.alvovel.analytics.DailyMetricEvidence
import app.alvovel.data.DailyMetric

data class DailyModelPublication(
    val phase: Phase,
    val dayKey: String?,
    val metric: DailyMetric?,
    val core: DailyBodyBundle?,
    val live: LiveDailyBodyBundle?,
    val limitedCapacity: CapacityModel.State?,
    val missingHeadlineScores: Set<String>,
    val revision: Long,
    val publishedAtEpochSec: Long?,
    val refreshStartedAtEpochSec: Long? = null,
) {
    /**
     * INITIALIZING and REFRESHING both count as refreshing, but only REFRESHING keeps previously
     * published data on screen.
     */
    enum class Phase {
        EMPTY,
        INITIALIZING,
        REFRESHING,
        LIMITED,
        SETTLED,
    }

    /**
     * EMPTY and INITIALIZING never render, even if a copy still carried a dayKey and a metric.
     */
    val isRenderable: Boolean
        get() = dayKey != null && metric != null && phase in setOf(
            Phase.REFRESHING,
            Phase.LIMITED,
            Phase.SETTLED,
        )

    /**
     * Both the live core and its evidence must belong to this snapshot's day and be complete;
     * LIMITED is excluded by phase even if a live bundle were present.
     */
    val isCoachReady: Boolean
        get() = phase in setOf(Phase.REFRESHING, Phase.SETTLED) &&
            live != null &&
            live.core.day == dayKey &&
            live.evidence.day == dayKey &&
            live.evidence.readiness == DailyEvidenceReadiness.COMPLETE &&
            live.evidence.missingHeadlineScores.isEmpty()

    val isRefreshing: Boolean get() = phase == Phase.REFRESHING || phase == Phase.INITIALIZING
    val primarySourceId: String? get() = live?.evidence?.primarySourceId
    val sourceEpochDay: String? get() = live?.evidence?.sourceEpochDay
    val evidenceResolvedAtEpochSec: Long? get() = live?.evidence?.resolvedAtEpochSec
    fun evidenceFor(metricKey: String): DailyMetricEvidence? = live?.evidence?.metric(metricKey)

    /**
     * A snapshot with no day is kept as it is; one for another day collapses to EMPTY, so its
     * revision falls back to 0.
     */
    fun forExpectedDay(expectedDayKey: String): DailyModelPublication =
        if (dayKey == null || dayKey == expectedDayKey) this else EMPTY

    /**
     * A renderable snapshot keeps its data and revision; otherwise everything is discarded, and
     * the revision restarts at 0 under INITIALIZING.
     */
    fun beginRefresh(nowEpochSec: Long): DailyModelPublication =
        if (isRenderable) {
            copy(phase = Phase.REFRESHING, refreshStartedAtEpochSec = nowEpochSec)
        } else {
            EMPTY.copy(phase = Phase.INITIALIZING, refreshStartedAtEpochSec = nowEpochSec)
        }

    /**
     * The revision is left unchanged; with neither live nor metric the result is plain EMPTY,
     * which also clears the refresh start time.
     */
    fun finishRefreshWithoutReplacement(): DailyModelPublication =
        when {
            live != null -> copy(phase = Phase.SETTLED, refreshStartedAtEpochSec = null)
            metric != null -> copy(phase = Phase.LIMITED, refreshStartedAtEpochSec = null)
            else -> EMPTY
        }

    companion object {
        /**
         * Every headline key starts out missing, so nothing counts as complete until a factory
         * replaces this value.
         */
        val EMPTY = DailyModelPublication(
            phase = Phase.EMPTY,
            dayKey = null,
            metric = null,
            core = null,
            live = null,
            limitedCapacity = null,
            missingHeadlineScores = BodyMetricContracts.headline.map { it.key }.toSet(),
            revision = 0L,
            publishedAtEpochSec = null,
            refreshStartedAtEpochSec = null,
        )

        /**
         * The day always comes from the metric; pass the last published revision so the new one is
         * strictly greater.
         */
        fun limited(
            metric: DailyMetric,
            core: DailyBodyBundle?,
            previousRevision: Long,
            publishedAtEpochSec: Long,
            limitedCapacity: CapacityModel.State? = null,
        ): DailyModelPublication =
            DailyModelPublication(
                phase = Phase.LIMITED,
                dayKey = metric.day,
                metric = metric,
                core = core,
                live = null,
                limitedCapacity = limitedCapacity,
                missingHeadlineScores = buildSet {
                    // For example, a recovery of 105.0 or NaN marks recovery as missing.
                    if (!metric.recovery.isValidHeadlineScore()) add(BodyMetricContracts.recovery.key)
                    if (!metric.strain.isValidHeadlineScore()) add(BodyMetricContracts.effort.key)
                    // A null core makes sleepScore null, so sleep is then reported missing.
                    if (!core?.sleepScore.isValidHeadlineScore()) add(BodyMetricContracts.sleep.key)
                    // Capacity counts as missing only when no capacity state is supplied, which is
                    // the default.
                    if (limitedCapacity == null) add(BodyMetricContracts.capacity.key)
                },
                revision = previousRevision + 1L,
                publishedAtEpochSec = publishedAtEpochSec,
            )

        /**
         * The publish time is the bundle's own generation time, not the moment this is called.
         */
        fun settled(live: LiveDailyBodyBundle, previousRevision: Long): DailyModelPublication =
            DailyModelPublication(
                phase = Phase.SETTLED,
                dayKey = live.core.day,
                metric = live.core.metric,
                core = live.core,
                live = live,
                limitedCapacity = null,
                missingHeadlineScores = live.evidence.missingHeadlineScores,
                revision = previousRevision + 1L,
                publishedAtEpochSec = live.generatedAtEpochSec,
                refreshStartedAtEpochSec = null,
            )
    }
}

// A headline score counts only when it is present, finite and within 0..100.
private inline fun Double?.isValidHeadlineScore(): Boolean =
    this?.takeIf { it.isFinite() && it in 0.0..100.0 } != null
