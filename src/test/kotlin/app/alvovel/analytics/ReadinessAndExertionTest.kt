/*
 * Tests the readiness result from DailyBodyBundleBuilder on synthetic daily rows and the exertion
 * snapshot from DailyExertionEvidence on heart-rate samples. days builds a dated run of baseline
 * rows and lets a lambda rewrite only the last one. readiness then reads that last day's entry
 * from the built bundle.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import app.alvovel.data.HrSample
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ReadinessAndExertionTest {
    /**
     * today runs with the last row as receiver and its day string; by default it returns the row
     * unchanged.
     */
    private fun days(n: Int, today: DailyMetric.(String) -> DailyMetric = { this }): List<DailyMetric> {
        val start = LocalDate.parse("2026-03-01")
        return (0 until n).map { i ->
            val day = start.plusDays(i.toLong()).toString()
            // A steady baseline with a little night-to-night wobble.
            val row = DailyMetric(
                "strap", day, totalSleepMin = 450.0 + (i % 3) * 10, restingHr = 52 + i % 2,
                avgHrv = 60.0 + (i % 3) * 2, respRateBpm = 14.0 + (i % 2) * 0.2, recovery = 70.0,
            )
            if (i == n - 1) row.today(day) else row
        }
    }

    private fun readiness(rows: List<DailyMetric>) =
        DailyBodyBundleBuilder.build(rows, emptyMap()).getValue(rows.last().day).readiness

    @Test
    fun readinessFollowsTodaysSignalsAgainstTheBaseline() {
        val steady = readiness(days(21) { copy(recovery = 80.0) })
        assertEquals(ReadinessEngine.Level.PRIMED, steady.level)
        assertTrue(steady.signals.all { it.flag == ReadinessEngine.Flag.GOOD })

        val rundown = readiness(days(21) { copy(avgHrv = 38.0, restingHr = 62) })
        assertEquals(ReadinessEngine.Level.RUNDOWN, rundown.level)
        assertEquals(ReadinessEngine.Flag.BAD, rundown.signals.first { it.key == "hrv" }.flag)
        assertEquals(ReadinessEngine.Flag.BAD, rundown.signals.first { it.key == "rhr" }.flag)
        assertEquals("Rest or gentle walk", SessionPrescriber.prescribe(rundown).title)

        // Two prior nights are no baseline.
        assertEquals(ReadinessEngine.Level.INSUFFICIENT, readiness(days(3)).level)
    }

    @Test
    fun exertionIsEdwardsWeightedMinutesOnTheBoundedScale() {
        val day = "2026-03-10"
        // The samples start at 08:00 UTC on the tested day.
        val start = LocalDate.parse(day).atStartOfDay(ZoneOffset.UTC).toEpochSecond() + 8 * 3600
        // 30 minutes at 85% of a 200 bpm max (zone 4), then 30 minutes at 40% (below zone 1).
        val samples = (0 until 60 * 60 step 5).map { s ->
            HrSample("strap", start + s, if (s < 1800) 170 else 80)
        }
        val workout = listOf(start until start + 900)
        val snap = DailyExertionEvidence.evaluate("strap", day, ZoneOffset.UTC, samples, 200.0, workout)!!
        // Thirty minutes in zone 4, weighted 4, give 120; the minutes below zone 1 add nothing.
        assertEquals(120.0, snap.totalTrimp, 1e-9)
        // The workout covers the first 900 s, 15 minutes in zone 4, so 15 × 4 = 60.
        assertEquals(60.0, snap.workoutTrimp, 1e-9)
        assertEquals(60, snap.measuredMinutes)
        assertEquals(StrainScorer.trimpToStrain(120.0), snap.score!!, 1e-9)
        // Zones run 1 to 5, so the 30 zone-4 minutes sit at index 3.
        assertEquals(listOf(0.0, 0.0, 0.0, 30.0, 0.0), snap.minutesByZone)
        // Exertion is not additive: two sessions combine through their weighted minutes.
        val combined = WorkoutOutcomeValidation.combineExertion(snap.score, snap.score!!)
        // Combining two scores of 120 weighted minutes gives the score for 240, not the sum of the
        // two scores.
        assertEquals(StrainScorer.trimpToStrain(240.0), combined, 1e-6)

        // A short burst gives no displayed score.
        assertNull(DailyExertionEvidence.evaluate("strap", day, ZoneOffset.UTC, samples.take(60), 200.0)!!.score)
    }
}
