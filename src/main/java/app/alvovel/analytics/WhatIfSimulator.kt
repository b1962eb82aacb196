package app.alvovel.analytics

import app.alvovel.data.DailyMetric

/**
 * Recent-Exertion context for a planned session: projects how a planned
 * effort today would compare with the recent Exertion base.
 */
object WhatIfSimulator {

    /** Maps a WHOOP Strain (0–21) onto the stored 0–100 Exertion scale. */
    private fun toStored(whoopStrain: Double): Double =
        (whoopStrain / 21.0 * 100.0).coerceIn(0.0, 100.0)

    /** Converts a planned WHOOP Strain to Exertion, then delegates to [projectStoredEffort]. */
    fun project(days: List<DailyMetric>, todayKey: String, plannedWhoopStrain: Double): Projection =
        projectStoredEffort(days, todayKey, toStored(plannedWhoopStrain))

    /**
     * Project what the acute:chronic workload ratio would be **if** you added a
     * session of [plannedEffort100] Exertion today. Returns null ratio while
     * still calibrating.
     */
    fun projectStoredEffort(days: List<DailyMetric>, todayKey: String, plannedEffort100: Double): Projection {
        // The planned effort is supplied as today's override, clamped to 0–100 like stored
        // Exertion; a null result means too little history, returned as "Calibrating" with no
        // ratio.
        val summary = RecentLoadContext.evaluate(
            days,
            todayKey,
            mapOf(todayKey to plannedEffort100.coerceIn(0.0, 100.0)),
        ) ?: return Projection(
            null,
            "Calibrating",
            "Need a few more weeks of training history to project Exertion.",
            Flag.OPTIMAL,
        )
        val acwr = summary.ratio
        val (zone, note, flag) = when {
            // The bands are checked in ascending order, so each upper bound is inclusive and the
            // first match wins; a ratio of exactly 1.3 is "Near base" and 1.5 is "Rising".
            acwr < 0.8 -> Triple(
                "Below base",
                "This stays below your recent 28-day Exertion base. Readiness and your plan still decide the session.",
                Flag.LOW,
            )
            acwr <= 1.3 -> Triple(
                "Near base",
                "This keeps seven-day Exertion near your recent base. It is context, not a safety guarantee.",
                Flag.OPTIMAL,
            )
            acwr <= 1.5 -> Triple(
                "Rising",
                "This raises recent Exertion above base. Check fatigue, soreness, performance and the next recovery day.",
                Flag.CAUTION,
            )
            else -> Triple(
                "Large change",
                "This creates a large recent-load change. Alvovel should only advise backing off when recovery, symptoms or performance also agree.",
                Flag.HIGH,
            )
        }
        // The returned ratio is the projected one including the planned session, not today's
        // actual ratio.
        return Projection(acwr, zone, note, flag)
    }

    data class Projection(
        val acwr: Double?,
        val zone: String,
        val note: String,
        val flag: Flag,
    )

    enum class Flag { LOW, OPTIMAL, CAUTION, HIGH }
}
