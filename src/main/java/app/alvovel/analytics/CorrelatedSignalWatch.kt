/*
 * Takes the latest day by date as today and up to 30 days before it as history. It folds baselines
 * for HRV, resting HR and respiration and counts each signal one z-score or more in its
 * unfavourable direction. Skin temperature counts at a reported deviation of 0.5 C or more. Three
 * or more signals produce a sentence; fewer produce null.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric

/**
 * Flags the latest day when at least three body signals move together the unfavourable way
 * (HRV down, resting HR up, respiration up, skin temperature up) against prior-day baselines.
 */
object CorrelatedSignalWatch {
    private const val MIN_SIGNALS = 3

    /** A sentence naming the signals that moved together, or null when fewer than three did. */
    fun evaluate(days: List<DailyMetric>): String? {
        val sorted = days.sortedBy { it.day }
        val today = sorted.lastOrNull() ?: return null
        // Today is excluded from its own history.
        val prior = sorted.dropLast(1).takeLast(30)
        val moved = mutableListOf<String>()
        fun z(value: Double?, history: List<Double?>, cfg: MetricCfg): Double? {
            val v = value?.takeIf { it.isFinite() } ?: return null
            // A metric without a usable baseline or a finite reading drops out rather than
            // counting.
            val state = Baselines.foldHistory(history, cfg).takeIf { it.usable } ?: return null
            return Baselines.deviation(v, state).z
        }
        z(today.avgHrv, prior.map { it.avgHrv }, Baselines.hrvCfg)?.takeIf { it <= -1.0 }?.let { moved += "HRV is down" }
        z(today.restingHr?.toDouble(), prior.map { it.restingHr?.toDouble() }, Baselines.restingHRCfg)
            ?.takeIf { it >= 1.0 }?.let { moved += "resting HR is up" }
        z(today.respRateBpm, prior.map { it.respRateBpm }, Baselines.respCfg)?.takeIf { it >= 1.0 }?.let { moved += "respiration is up" }
        today.skinTempDevC?.takeIf { it.isFinite() && it >= 0.5 }?.let { moved += "skin temperature is up" }
        if (moved.size < MIN_SIGNALS) return null
        // Example: three signals give "HRV is down, resting HR is up and respiration is up
        // together"; the list order fixes the wording.
        return moved.dropLast(1).joinToString(", ").replaceFirstChar { it.uppercase() } +
            " and ${moved.last()} together"
    }
}
