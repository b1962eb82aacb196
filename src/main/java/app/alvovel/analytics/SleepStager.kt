/*
 * Splits a night into 30-second epochs aligned to startTs and averages heart rate, RR-interval
 * RMSSD, gravity spread and respiration in each, then labels every epoch against percentiles of
 * that same night. stage does the staging; debugEpochRows runs stage and adds features read over a
 * wider window around each epoch, plus a Cole-Kripke sleep call, as CSV text. Only epochs holding
 * at least one heart-rate sample are produced, so gaps in HR leave gaps in the result.
 */
package app.alvovel.analytics

import app.alvovel.data.GravitySample
import app.alvovel.data.HrSample
import app.alvovel.data.RespSample
import app.alvovel.data.RrInterval
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Stages a night in 30-second epochs from motion, heart rate and RR variability, each read
 * against the night's own distribution: movement marks WAKE, low HR with high RMSSD marks DEEP,
 * raised HR with low RMSSD marks REM, and the rest is LIGHT.
 */
object SleepStager {
    private const val EPOCH_S = 30L
    /**
     * Debug window around each epoch: five minutes on either side of its 30 seconds.
     */
    private const val CONTEXT_S = 300L
    private val CK_WEIGHTS = listOf(106.0, 54.0, 58.0, 76.0, 230.0, 74.0, 67.0)

    /** One staged epoch starting at [ts]; [stage] is WAKE, LIGHT, DEEP or REM. */
    data class Epoch(val ts: Long, val hr: Double, val rmssd: Double?, val motion: Double?, val resp: Double?, val stage: String = "")

    /**
     * One CSV row per epoch with heart-rate data inside [startTs, endTs), under the header
     * `epoch,unix,clock,hr,hrVar,rmssd,sdnn,respRate,rrv,moveFrac,ckSleep,stage`; empty when the
     * night has no heart rate. The window features (hrVar, rmssd, sdnn, respRate, rrv, moveFrac)
     * read the samples within [CONTEXT_S] of the epoch, so the samples the caller passes from before
     * and after the session count; ckSleep is the Cole-Kripke call on the per-minute movement counts
     * four minutes before to two minutes after the epoch (1 = sleep).
     */
    fun debugEpochRows(
        startTs: Long,
        endTs: Long,
        gravity: List<GravitySample>,
        hr: List<HrSample>,
        rr: List<RrInterval>,
        resp: List<RespSample>,
    ): List<String> {
        // The clock column uses the device's time zone; the unix column keeps the absolute time.
        val clock = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.systemDefault())
        val g = gravity.sortedBy { it.ts }
        // A sample moves when its gravity magnitude changes by more than 0.01 g from the previous one.
        val moves = g.zipWithNext { a, b -> b.ts to (abs(magnitude(b) - magnitude(a)) > 0.01) }
        fun <T> around(items: List<T>, t: Long, ts: (T) -> Long) =
            items.filter { ts(it) >= t - CONTEXT_S && ts(it) < t + EPOCH_S + CONTEXT_S }
        fun sd(values: List<Double>) = values.takeIf { it.size >= 2 }?.let { v ->
            val mean = v.average(); sqrt(v.sumOf { (it - mean) * (it - mean) } / v.size)
        }
        // Rows follow the order stage returns, so i is the epoch's index in that list.
        return stage(startTs, endTs, gravity, hr, rr, resp).mapIndexed { i, e ->
            val hrWin = around(hr, e.ts) { it.ts }.map { it.bpm.toDouble() }
            val rrWin = around(rr, e.ts) { it.ts }.sortedBy { it.ts }.map { it.rrMs.toDouble() }
            // RMSSD needs at least three intervals, giving two successive differences; otherwise
            // the column stays empty.
            val rmssd = rrWin.takeIf { it.size >= 3 }?.let { v -> sqrt(v.zipWithNext { a, b -> (b - a) * (b - a) }.average()) }
            val respWin = around(resp, e.ts) { it.ts }.map { it.raw.toDouble() }
            val moveWin = around(moves, e.ts) { it.first }
            // Share of gravity steps that moved in the window; 12 moves among 40 steps prints
            // 0.300.
            val moveFrac = moveWin.takeIf { it.isNotEmpty() }?.let { m -> m.count { it.second }.toDouble() / m.size }
            // Cole-Kripke weights for the minutes -4..+2 around the epoch, on movement counts per minute.
            val ck = CK_WEIGHTS.withIndex().sumOf { (k, w) ->
                val from = e.ts + (k - 4) * 60L
                // Each weight multiplies the number of moving steps in its minute; with nothing
                // moving ck is 0 and the row reads sleep.
                w * moves.count { it.second && it.first >= from && it.first < from + 60L }
            } * 0.001
            // Missing features print as empty fields, so every row keeps all twelve columns.
            listOf(
                i.toString(), e.ts.toString(), clock.format(Instant.ofEpochSecond(e.ts)), fmt(e.hr),
                sd(hrWin)?.let(::fmt).orEmpty(), rmssd?.let(::fmt).orEmpty(), sd(rrWin)?.let(::fmt).orEmpty(),
                respWin.takeIf { it.isNotEmpty() }?.average()?.let(::fmt).orEmpty(), sd(respWin)?.let(::fmt).orEmpty(),
                moveFrac?.let { String.format(Locale.US, "%.3f", it) }.orEmpty(), if (ck < 1.0) "1" else "0", e.stage,
            ).joinToString(",")
        }
    }

    /** The epochs with heart-rate data inside [startTs, endTs), staged, in time order. */
    fun stage(
        startTs: Long,
        endTs: Long,
        gravity: List<GravitySample>,
        hr: List<HrSample>,
        rr: List<RrInterval>,
        resp: List<RespSample>,
    ): List<Epoch> {
        // Keys are epoch starts: a sample 95 s after startTs lands in the epoch starting at
        // startTs + 90, and samples outside [startTs, endTs) are dropped.
        fun <T> bucket(items: List<T>, ts: (T) -> Long) =
            items.filter { ts(it) in startTs until endTs }.groupBy { startTs + (ts(it) - startTs) / EPOCH_S * EPOCH_S }
        val hrBy = bucket(hr) { it.ts }
        val rrBy = bucket(rr) { it.ts }
        val gBy = bucket(gravity) { it.ts }
        val respBy = bucket(resp) { it.ts }
        // Epochs come only from HR buckets; other streams in an epoch without HR are ignored.
        val epochs = hrBy.keys.sorted().map { t ->
            val rrMs = rrBy[t].orEmpty().sortedBy { it.ts }.map { it.rrMs.toDouble() }
            // Sorted by time first, because successive differences need beat order.
            val rmssd = if (rrMs.size >= 3) {
                sqrt(rrMs.zipWithNext { a, b -> (b - a) * (b - a) }.average())
            } else null
            // Motion is the spread of the gravity magnitude inside the epoch.
            val mags = gBy[t].orEmpty().map { sqrt(it.x * it.x + it.y * it.y + it.z * it.z) }
            // Population standard deviation of the magnitudes, needing two samples; a still strap
            // gives close to 0.
            val motion = mags.takeIf { it.size >= 2 }?.let { m ->
                val mean = m.average(); sqrt(m.sumOf { (it - mean) * (it - mean) } / m.size)
            }
            Epoch(t, hrBy.getValue(t).map { it.bpm }.average(), rmssd, motion,
                respBy[t]?.map { it.raw.toDouble() }?.average())
        }
        // Guards the percentile reads below, whose !! relies on there being at least one epoch.
        if (epochs.isEmpty()) return emptyList()
        // Rank rounded down: with 9 values, p = 0.25 picks sorted index 2 and p = 0.6 picks index
        // 4.
        fun pct(values: List<Double>, p: Double): Double? =
            values.sorted().takeIf { it.isNotEmpty() }?.let { it[((it.size - 1) * p).toInt()] }
        val hrs = epochs.map { it.hr }
        val hrLow = pct(hrs, 0.25)!!
        val hrHigh = pct(hrs, 0.60)!!
        // Null when no epoch has RMSSD or motion; the rules below then leave out those tests.
        val rmssdMid = pct(epochs.mapNotNull { it.rmssd }, 0.5)
        val motionMid = pct(epochs.mapNotNull { it.motion }, 0.5)
        return epochs.map { e ->
            val moving = e.motion != null && motionMid != null && e.motion > maxOf(3.0 * motionMid, 0.01)
            val stage = when {
                moving -> "WAKE"
                // WAKE wins first, then DEEP is tried before REM. If the night has no RMSSD at
                // all, low HR alone gives DEEP; otherwise an epoch lacking RMSSD counts as 0 and
                // cannot be DEEP.
                e.hr <= hrLow && (rmssdMid == null || (e.rmssd ?: 0.0) >= rmssdMid) -> "DEEP"
                // REM needs RMSSD in both the night and the epoch, so an epoch without it falls to
                // LIGHT.
                e.hr >= hrHigh && rmssdMid != null && e.rmssd != null && e.rmssd < rmssdMid -> "REM"
                else -> "LIGHT"
            }
            e.copy(stage = stage)
        }
    }

    private fun magnitude(s: GravitySample) = sqrt(s.x * s.x + s.y * s.y + s.z * s.z)

    /**
     * Locale.US keeps the decimal point a dot, so numbers never add commas to the CSV.
     */
    private fun fmt(v: Double) = String.format(Locale.US, "%.1f", v)
}
