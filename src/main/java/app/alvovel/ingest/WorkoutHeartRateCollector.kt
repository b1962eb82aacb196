package app.alvovel.ingest

import androidx.health.connect.client.records.HeartRateRecord
import kotlin.jvm.internal.Ref

/** Sums, counts and tracks the maximum of heart-rate samples from the workout's origin only. */
internal class WorkoutHeartRateCollector(
    private val workoutHrOrigin: String,
    private val sum: Ref.LongRef,
    private val n: Ref.LongRef,
    private val max: Ref.LongRef,
) : (HeartRateRecord) -> Unit {
    override fun invoke(hr: HeartRateRecord) {
        // Samples from any other package are dropped whole, so a second device's heart rate cannot
        // mix into the average.
        if (hr.metadata.dataOrigin.packageName != workoutHrOrigin) return
        hr.samples.forEach { s ->
            sum.element += s.beatsPerMinute.toLong()
            n.element += 1L
            // The max only rises; a starting value above every sample leaves it unchanged.
            if (s.beatsPerMinute > max.element) max.element = s.beatsPerMinute
        }
    }
}
