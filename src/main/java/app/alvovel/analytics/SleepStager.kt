package app.alvovel.analytics

import app.alvovel.data.GravitySample
import app.alvovel.data.HrSample
import app.alvovel.data.RespSample
import app.alvovel.data.RrInterval
import java.util.Locale
import kotlin.math.sqrt

/**
 * Stages a night in 30-second epochs from motion, heart rate and RR variability, each read
 * against the night's own distribution: movement marks WAKE, low HR with high RMSSD marks DEEP,
 * raised HR with low RMSSD marks REM, and the rest is LIGHT.
 */
object SleepStager {
    private const val EPOCH_S = 30L

    /** One staged epoch starting at [ts]; [stage] is WAKE, LIGHT, DEEP or REM. */
    data class Epoch(val ts: Long, val hr: Double, val rmssd: Double?, val motion: Double?, val resp: Double?, val stage: String = "")

    /**
     * One CSV row per epoch with heart-rate data inside [startTs, endTs):
     * `epochStartTs,hrMean,rmssdMs,motion,respRaw,stage`; empty when the night has no heart rate.
     */
    fun debugEpochRows(
        startTs: Long,
        endTs: Long,
        gravity: List<GravitySample>,
        hr: List<HrSample>,
        rr: List<RrInterval>,
        resp: List<RespSample>,
    ): List<String> = stage(startTs, endTs, gravity, hr, rr, resp).map { e ->
        listOf(
            e.ts.toString(), fmt(e.hr), e.rmssd?.let(::fmt).orEmpty(),
            e.motion?.let { String.format(Locale.US, "%.4f", it) }.orEmpty(), e.resp?.let(::fmt).orEmpty(), e.stage,
        ).joinToString(",")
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
        fun <T> bucket(items: List<T>, ts: (T) -> Long) =
            items.filter { ts(it) in startTs until endTs }.groupBy { startTs + (ts(it) - startTs) / EPOCH_S * EPOCH_S }
        val hrBy = bucket(hr) { it.ts }
        val rrBy = bucket(rr) { it.ts }
        val gBy = bucket(gravity) { it.ts }
        val respBy = bucket(resp) { it.ts }
        val epochs = hrBy.keys.sorted().map { t ->
            val rrMs = rrBy[t].orEmpty().sortedBy { it.ts }.map { it.rrMs.toDouble() }
            val rmssd = if (rrMs.size >= 3) {
                sqrt(rrMs.zipWithNext { a, b -> (b - a) * (b - a) }.average())
            } else null
            // Motion is the spread of the gravity magnitude inside the epoch.
            val mags = gBy[t].orEmpty().map { sqrt(it.x * it.x + it.y * it.y + it.z * it.z) }
            val motion = mags.takeIf { it.size >= 2 }?.let { m ->
                val mean = m.average(); sqrt(m.sumOf { (it - mean) * (it - mean) } / m.size)
            }
            Epoch(t, hrBy.getValue(t).map { it.bpm }.average(), rmssd, motion,
                respBy[t]?.map { it.raw.toDouble() }?.average())
        }
        if (epochs.isEmpty()) return emptyList()
        fun pct(values: List<Double>, p: Double): Double? =
            values.sorted().takeIf { it.isNotEmpty() }?.let { it[((it.size - 1) * p).toInt()] }
        val hrs = epochs.map { it.hr }
        val hrLow = pct(hrs, 0.25)!!
        val hrHigh = pct(hrs, 0.60)!!
        val rmssdMid = pct(epochs.mapNotNull { it.rmssd }, 0.5)
        val motionMid = pct(epochs.mapNotNull { it.motion }, 0.5)
        return epochs.map { e ->
            val moving = e.motion != null && motionMid != null && e.motion > maxOf(3.0 * motionMid, 0.01)
            val stage = when {
                moving -> "WAKE"
                e.hr <= hrLow && (rmssdMid == null || (e.rmssd ?: 0.0) >= rmssdMid) -> "DEEP"
                e.hr >= hrHigh && rmssdMid != null && e.rmssd != null && e.rmssd < rmssdMid -> "REM"
                else -> "LIGHT"
            }
            e.copy(stage = stage)
        }
    }

    private fun fmt(v: Double) = String.format(Locale.US, "%.1f", v)
}
