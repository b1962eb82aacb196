package app.alvovel.analytics

import app.alvovel.data.GravitySample
import app.alvovel.data.HrSample
import app.alvovel.data.RrInterval
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class WorkoutDetectionAndSleepStagingTest {
    private val t0 = 1_770_000_000L - 1_770_000_000L % 60

    @Test
    fun sustainedElevatedHeartRateBecomesAWorkoutCandidate() {
        // Rest at 60 bpm, 30 minutes at 150 bpm, a 5-minute spike at 110, then rest again.
        val samples = (0 until 120 * 60 step 10).map { s ->
            val bpm = when (s / 60) {
                in 20 until 50 -> 150
                in 70 until 75 -> 140
                else -> 60
            }
            HrSample("strap", t0 + s, bpm)
        }
        val sessions = WorkoutDetector.detect(samples, emptyList(), 60.0, 190, 35.0, UserProfile(sex = "male"))
        assertEquals("the 5-minute spike is too short", 1, sessions.size)
        val s = sessions.single()
        assertEquals(t0 + 20 * 60, s.start)
        assertEquals(1800.0, s.durationS, 0.0)
        assertEquals(150, s.peakHR)
        assertEquals(100.0, s.zoneTimePct.getValue(3), 1e-9)
        assertEquals(StrainScorer.trimpToStrain(90.0), s.strain!!, 1e-9)
        assertTrue(s.caloriesKcal!! > 200.0)

        val rows = PublicWorkoutAutoDetection.candidates(sessions, emptyList(), null, t0 + 3 * 3600)
        assertEquals(1, rows.size)
        assertEquals("detected", rows.single().sport)
        assertEquals("{\"zone3\":100.0}", rows.single().zonesJSON)
        // A workout already stored for the same window suppresses the candidate.
        assertTrue(PublicWorkoutAutoDetection.candidates(sessions, rows, null, t0 + 3 * 3600).isEmpty())
    }

    @Test
    fun nightEpochsAreStagedFromMotionHeartRateAndVariability() {
        // Four 30-second epochs: still and slow (deep), still and fast/irregular-low RMSSD (REM),
        // moving (wake), and in between (light).
        val hr = listOf(50, 64, 62, 56).flatMapIndexed { e, bpm -> (0 until 30 step 5).map { HrSample("s", t0 + e * 30L + it, bpm) } }
        val rr = listOf(listOf(1200, 1260, 1190, 1250), listOf(930, 935, 932, 936), listOf(950, 960, 955, 965), listOf(1050, 1070, 1060, 1075))
            .flatMapIndexed { e, rrs -> rrs.mapIndexed { i, ms -> RrInterval("s", t0 + e * 30L + i * 5, ms) } }
        val g = (0 until 4).flatMap { e ->
            (0 until 30 step 5).map { s ->
                val jitter = if (e == 2) (if (s % 10 == 0) 0.3 else -0.3) else (if (s % 10 == 0) 0.001 else -0.001)
                GravitySample("s", t0 + e * 30L + s, 0.0, 0.0, 1.0 + jitter)
            }
        }
        val rows = SleepStager.debugEpochRows(t0, t0 + 120, g, hr, rr, emptyList())
        assertEquals(listOf("DEEP", "REM", "WAKE", "LIGHT"), rows.map { it.substringAfterLast(',') })
        assertTrue(rows.first().startsWith("$t0,50.0,"))
        assertTrue(SleepStager.debugEpochRows(t0, t0 + 120, g, emptyList(), rr, emptyList()).isEmpty())
    }
}
