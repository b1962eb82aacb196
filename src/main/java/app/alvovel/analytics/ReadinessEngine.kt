/*
 * Builds one Readiness for a given day from the daily rows up to it. Today's row is compared with
 * up to 30 earlier days through Baselines. Each body metric with enough history becomes a flagged
 * Signal, and RecentLoadContext adds the load-ramp signals. The counts of BAD and WATCH flags pick
 * the level, and today's recovery decides PRIMED when nothing is flagged. A missing row for today,
 * or no body signal at all, gives INSUFFICIENT with the load figures still attached.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Morning readiness: today's HRV, resting HR, respiration, skin temperature and sleep against
 * the person's own prior days, plus the recent load ramp, each flagged GOOD / WATCH / BAD and
 * summed into one level.
 */
object ReadinessEngine {

    /**
     * INSUFFICIENT comes only from the insufficient path, never from the flag count.
     */
    enum class Level { PRIMED, BALANCED, STRAINED, RUNDOWN, INSUFFICIENT }

    enum class Flag { GOOD, WATCH, BAD }

    data class Signal(
        val key: String,
        val label: String,
        val detail: String,
        val flag: Flag,
        val evidence: String? = null,
    )

    data class Readiness(
        val level: Level,
        val title: String,
        val detail: String,
        val signals: List<Signal>,
        val acwr: Double?,
        val monotony: Double?,
        val lowVariety: Boolean = false,
    )

    /** Prior days a baseline reads from. */
    private const val BASELINE_DAYS = 30

    fun evaluate(days: List<DailyMetric>, day: String): Readiness {
        // Rows after the requested day are dropped first, so evaluating a past day ignores
        // anything later.
        val sorted = days.filter { it.day <= day }.sortedBy { it.day }
        // The load context is computed before today's row is checked, so even an insufficient
        // result can carry it.
        val load = RecentLoadContext.evaluate(sorted, day)
        val today = sorted.lastOrNull { it.day == day }
            ?: return insufficient(load)
        // Baselines come only from earlier days, so today's reading never pulls its own baseline.
        val prior = sorted.filter { it.day < day }.takeLast(BASELINE_DAYS)
        val signals = mutableListOf<Signal>()

        today.avgHrv?.let { hrv ->
            directional("hrv", "HRV", hrv, prior.map { it.avgHrv }, Baselines.hrvCfg, higherIsBetter = true, unit = "ms")
                ?.let(signals::add)
        }
        today.restingHr?.toDouble()?.let { rhr ->
            directional("rhr", "Resting HR", rhr, prior.map { it.restingHr?.toDouble() }, Baselines.restingHRCfg, higherIsBetter = false, unit = "bpm")
                ?.let(signals::add)
        }
        // Respiration bypasses directional because it flags a move in either direction.
        today.respRateBpm?.let { resp ->
            val state = Baselines.foldHistory(prior.map { it.respRateBpm }, Baselines.respCfg)
            if (state.usable && resp.isFinite()) {
                val z = Baselines.deviation(resp, state).z
                // Respiration is a stability signal: a move either way is a concern.
                val flag = when {
                    // Example: baseline 14.0, spread 0.4, reading 15.2 gives z = 1.2 / 0.501 ≈
                    // 2.4, which is BAD.
                    abs(z) >= 2.0 -> Flag.BAD
                    abs(z) >= 1.0 -> Flag.WATCH
                    else -> Flag.GOOD
                }
                signals += Signal(
                    "respRate", "Respiration", describe(z, higherIsBetter = null), flag,
                    "Respiration ${fmt1(resp)} vs ${fmt1(state.baseline)} rpm baseline",
                )
            }
        }
        // The thresholds are symmetric: +0.6 or -0.6 C is WATCH, and 1.0 or more either way is
        // BAD.
        today.skinTempDevC?.takeIf { it.isFinite() }?.let { dev ->
            // The device already reports a deviation from its own baseline.
            val flag = when {
                abs(dev) >= 1.0 -> Flag.BAD
                abs(dev) >= 0.5 -> Flag.WATCH
                else -> Flag.GOOD
            }
            // Negative values already carry their minus sign from the format, so only non-negative
            // values get a plus.
            val sign = if (dev >= 0) "+" else ""
            signals += Signal("skinTemp", "Skin temp", "$sign${fmt1(dev)} C from baseline", flag)
        }
        today.totalSleepMin?.takeIf { it.isFinite() && it > 0.0 }?.let { sleep ->
            val usual = prior.mapNotNull { it.totalSleepMin?.takeIf { m -> m.isFinite() && m > 0.0 } }
            // Needs at least three earlier nights with sleep; the usual value is a plain mean, not
            // a weighted baseline.
            if (usual.size >= 3) {
                val avg = usual.average()
                val ratio = sleep / avg
                // Example: 330 min against a 420 min usual is a ratio of 0.79, WATCH; anything
                // under 294 min would be BAD.
                val flag = when {
                    ratio < 0.7 -> Flag.BAD
                    ratio < 0.85 -> Flag.WATCH
                    else -> Flag.GOOD
                }
                signals += Signal(
                    "sleep", "Sleep", "${(sleep - avg).roundToInt()} min vs your usual", flag,
                    "Sleep ${sleep.roundToInt()} min vs ${avg.roundToInt()} min usual",
                )
            }
        }
        load?.let { l ->
            val flag = when {
                // The ratio is the 7-day load over the 28-day norm; 1.4 is WATCH.
                l.ratio >= 1.5 -> Flag.BAD
                l.ratio >= 1.3 -> Flag.WATCH
                else -> Flag.GOOD
            }
            signals += Signal("acwr", "Exertion ramp", "7-day load ${fmt1(l.ratio)}x your 28-day norm", flag)
            // Low variety adds its own WATCH signal, so a monotonous week can move the level by
            // itself once any body signal exists.
            if (l.lowVariety) {
                signals += Signal("monotony", "Exertion variety", "little day-to-day variation in load", Flag.WATCH)
            }
        }

        // Without any body signal there is nothing to judge readiness from.
        if (signals.none { it.key != "acwr" && it.key != "monotony" }) return insufficient(load)
        val bad = signals.count { it.flag == Flag.BAD }
        val watch = signals.count { it.flag == Flag.WATCH }
        // Load signals count too. Examples: BAD plus WATCH gives STRAINED, and two WATCH flags
        // alone also give STRAINED. A single WATCH gives BALANCED. All GOOD with recovery 70 gives
        // PRIMED, while a null recovery counts as 0 and gives BALANCED.
        val level = when {
            bad >= 2 -> Level.RUNDOWN
            bad == 1 || watch >= 2 -> Level.STRAINED
            watch == 1 -> Level.BALANCED
            (today.recovery ?: 0.0) >= 67.0 -> Level.PRIMED
            else -> Level.BALANCED
        }
        val (title, detail) = when (level) {
            Level.PRIMED -> "Primed" to "Body signals are at or better than your baseline."
            Level.BALANCED -> "Balanced" to "Most signals sit inside your personal range."
            Level.STRAINED -> "Under pressure" to "Some signals are outside your personal range."
            Level.RUNDOWN -> "Run down" to "Several signals are well outside your personal range."
            Level.INSUFFICIENT -> "Building" to "Not enough baseline yet."
        }
        return Readiness(level, title, detail, signals, load?.ratio, load?.monotony, load?.lowVariety ?: false)
    }

    /**
     * Keeps the load figures so callers still get them while the baselines build.
     */
    private fun insufficient(load: RecentLoadContext.Summary?) = Readiness(
        Level.INSUFFICIENT, "Building", "Not enough baseline yet.", emptyList(),
        load?.ratio, load?.monotony, load?.lowVariety ?: false,
    )

    private fun directional(
        key: String, label: String, value: Double, history: List<Double?>, cfg: MetricCfg,
        higherIsBetter: Boolean, unit: String,
    ): Signal? {
        // A reading outside the metric's valid range yields no signal, just as such nights are
        // skipped in the history.
        if (!value.isFinite() || value !in cfg.minVal..cfg.maxVal) return null
        val state = Baselines.foldHistory(history, cfg)
        if (!state.usable) return null
        val z = Baselines.deviation(value, state).z
        // Positive "worse" means a move in the unfavourable direction.
        val worse = if (higherIsBetter) -z else z
        val flag = when {
            worse >= 1.5 -> Flag.BAD
            worse >= 0.75 -> Flag.WATCH
            else -> Flag.GOOD
        }
        return Signal(
            key, label, describe(z, higherIsBetter), flag,
            "$label ${value.roundToInt()} vs ${state.baseline.roundToInt()} $unit baseline",
        )
    }

    /**
     * Uses the same 0.75 band as the WATCH threshold; a null direction, as for respiration, never
     * adds "(good)".
     */
    private fun describe(z: Double, higherIsBetter: Boolean?): String = when {
        abs(z) < 0.75 -> "near baseline"
        z > 0 -> if (higherIsBetter == false || higherIsBetter == null) "above baseline" else "above baseline (good)"
        else -> if (higherIsBetter == true || higherIsBetter == null) "below baseline" else "below baseline (good)"
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale.
     */
    private fun fmt1(v: Double): String = String.format(Locale.US, "%.1f", v)
}
