package app.alvovel.ingest

import androidx.health.connect.client.records.DistanceRecord
import kotlin.jvm.internal.Ref

/**
 * Adds to meters the distance overlapping the window ws..we. Example: 1000 m over 0–600 s with a
 * window of 300–900 s overlaps 300 s, adding 500 m.
 */
internal class DistanceOverlapCollector(
    private val ws: Long,
    private val we: Long,
    private val meters: Ref.DoubleRef,
) : (DistanceRecord) -> Unit {
    override fun invoke(d: DistanceRecord) {
        val ds = d.startTime.epochSecond
        val de = d.endTime.epochSecond
        val ov = (minOf(de, we) - maxOf(ds, ws)).coerceAtLeast(0)
        meters.element += when {
            // Prorate the sample by the share of its interval that overlaps the workout window.
            de > ds && ov > 0 -> d.distance.inMeters * (ov.toDouble() / (de - ds))
            // Zero-length distance sample: counted whole if it lies within 5 minutes of the window.
            de <= ds && ds in (ws - 300)..(we + 300) -> d.distance.inMeters
            else -> 0.0
        }
    }
}
