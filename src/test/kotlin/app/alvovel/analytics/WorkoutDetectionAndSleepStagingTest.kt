/*
 * Feeds synthetic data to the analytics code, and each expected value follows from the sample
 * timings. A two-hour heart-rate trace goes through WorkoutDetector and then
 * PublicWorkoutAutoDetection. A four-epoch night of gravity, heart-rate and RR samples goes
 * through SleepStager. A whole strap day is written through WhoopRepository and raw SQL, then
 * IntelligenceEngine rescores its Effort and analyses it. Only the last test touches the database,
 * which the @After method closes after every test.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import app.alvovel.data.GravitySample
import app.alvovel.data.HrSample
import app.alvovel.data.RrInterval
import app.alvovel.data.WhoopDatabase
import app.alvovel.data.WhoopRepository
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkoutDetectionAndSleepStagingTest {
    /**
     * Rounding down to a multiple of 60 keeps t0 on a minute boundary, so the minute index s / 60
     * and expected starts such as t0 + 20 * 60 line up.
     */
    private val t0 = 1_770_000_000L - 1_770_000_000L % 60

    /**
     * Samples come every 10 s for two hours, 720 in all: minutes 20 to 49 are at 150 bpm, minutes
     * 70 to 74 at 140, and everything else at 60.
     */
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
        // Only the 30-minute stretch becomes a session; the five minutes at 140 yield none.
        assertEquals("the 5-minute spike is too short", 1, sessions.size)
        val s = sessions.single()
        assertEquals(t0 + 20 * 60, s.start)
        // Minutes 20 through 49 give exactly 30 × 60 = 1800 s.
        assertEquals(1800.0, s.durationS, 0.0)
        assertEquals(150, s.peakHR)
        // Every sample in the session is 150 bpm, so all of its time lands in zone 3, keyed by the
        // integer 3.
        assertEquals(100.0, s.zoneTimePct.getValue(3), 1e-9)
        assertEquals(StrainScorer.trimpToStrain(90.0), s.strain!!, 1e-9)
        assertTrue(s.caloriesKcal!! > 200.0)

        // As of t0 + 3 h, an hour after the trace ends, with nothing stored, the one session
        // becomes one candidate row.
        val rows = PublicWorkoutAutoDetection.candidates(sessions, emptyList(), null, t0 + 3 * 3600)
        assertEquals(1, rows.size)
        assertEquals("detected", rows.single().sport)
        // Zone percentages are serialised as JSON keyed "zone<N>", here holding only the zone that
        // has time in it.
        assertEquals("{\"zone3\":100.0}", rows.single().zonesJSON)
        // A workout already stored for the same window suppresses the candidate.
        assertTrue(PublicWorkoutAutoDetection.candidates(sessions, rows, null, t0 + 3 * 3600).isEmpty())
    }

    /**
     * Each 30-second epoch e starts at t0 + 30e and gets six heart-rate and six gravity samples 5
     * s apart, plus four RR intervals.
     */
    @Test
    fun nightEpochsAreStagedFromMotionHeartRateAndVariability() {
        // Four 30-second epochs: still and slow (deep), still and fast/irregular-low RMSSD (REM),
        // moving (wake), and in between (light).
        val hr = listOf(50, 64, 62, 56).flatMapIndexed { e, bpm -> (0 until 30 step 5).map { HrSample("s", t0 + e * 30L + it, bpm) } }
        // The RR spread per epoch is 1190–1260 ms, then 930–936 ms with almost no beat-to-beat
        // change, then 950–965 ms, then 1050–1075 ms.
        val rr = listOf(listOf(1200, 1260, 1190, 1250), listOf(930, 935, 932, 936), listOf(950, 960, 955, 965), listOf(1050, 1070, 1060, 1075))
            .flatMapIndexed { e, rrs -> rrs.mapIndexed { i, ms -> RrInterval("s", t0 + e * 30L + i * 5, ms) } }
        val g = (0 until 4).flatMap { e ->
            (0 until 30 step 5).map { s ->
                val jitter = if (e == 2) (if (s % 10 == 0) 0.3 else -0.3) else (if (s % 10 == 0) 0.001 else -0.001)
                // Only epoch 2 swings gravity z by ±0.3 between samples; the others move by
                // ±0.001.
                GravitySample("s", t0 + e * 30L + s, 0.0, 0.0, 1.0 + jitter)
            }
        }
        // The window t0 to t0 + 120 covers exactly the four epochs, and each row is
        // comma-separated with the stage as its last field.
        val rows = SleepStager.debugEpochRows(t0, t0 + 120, g, hr, rr, emptyList())
        assertEquals(listOf("DEEP", "REM", "WAKE", "LIGHT"), rows.map { it.substringAfterLast(',') })
        // Field 1 is the epoch start and field 3 the epoch's mean heart rate, which is 50.0 for
        // the first epoch.
        assertEquals(listOf("$t0", "50.0"), rows.first().split(",").let { listOf(it[1], it[3]) })
        // With no heart-rate samples, no epoch is staged, even though motion and RR data are
        // present.
        assertTrue(SleepStager.debugEpochRows(t0, t0 + 120, g, emptyList(), rr, emptyList()).isEmpty())
    }

    @After
    fun close() = WhoopDatabase.close()

    /**
     * Heart rate is sampled once a minute from 18:00 the evening before until 19:59. Sleep at 52
     * bpm runs from 23:00 to 07:00, which is 480 minutes, and the 40-minute block at 150 starts at
     * 17:00.
     */
    @Test
    fun strapDayIsAnalysedIntoSleepExertionAndRecovery() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val repo = WhoopRepository.from(context)
        val zone = ZoneId.systemDefault()
        val day = LocalDate.parse("2026-03-10")
        val midnight = day.atStartOfDay(zone).toEpochSecond()
        // Evening at 75 bpm, asleep at 52 from 23:00 to 07:00, a 40-minute workout at 150 from 17:00.
        val hr = (midnight - 6 * 3600 until midnight + 20 * 3600 step 60).map { ts ->
            val bpm = when {
                ts in midnight - 3600 until midnight + 7 * 3600 -> 52
                ts in midnight + 17 * 3600 until midnight + 17 * 3600 + 2400 -> 150
                else -> 75
            }
            HrSample("my-whoop", ts, bpm)
        }
        repo.cacheHrSamples(hr)
        // Sixty RR intervals, 2 s apart from midnight, alternate 1150 and 1190 ms. Every
        // successive difference is therefore 40 ms, matching the expected avgHrv of 40.
        val db = WhoopDatabase.get(context).openHelper.writableDatabase
        (0 until 60).forEach { i -> db.execSQL("INSERT INTO rrInterval (deviceId, ts, rrMs, synced) VALUES (?, ?, ?, 0)", arrayOf<Any>("my-whoop", midnight + i * 2, if (i % 2 == 0) 1150 else 1190)) }
        // Eight earlier nights at 50 ms HRV make the Recovery baseline.
        repo.upsertDailyMetrics((1..8).map { DailyMetric("my-whoop-alvovel", day.minusDays(it.toLong()).toString(), restingHr = 52, avgHrv = 50.0) })

        // A stored Effort without the current model's evidence is rescored from the strap's heart rate.
        repo.upsertDailyMetrics(listOf(DailyMetric("my-whoop-alvovel", day.toString(), strain = 5.0)))
        var done = false
        // The first lambda returns false and the second sets done. done must already be true when
        // the call returns.
        IntelligenceEngine.runEffortRescoreIfNeeded(repo, UserProfile(), "my-whoop", 190, { false }, { done = true })
        val rescored = repo.dailyMetrics("my-whoop-alvovel", day.toString(), day.toString()).single()
        // The rescore raises the stored 5.0 and also fills in the 480 sleep minutes.
        assertTrue(done && rescored.strain!! > 5.0 && rescored.totalSleepMin == 480.0)

        // One day is analysed as of 21:00, after the last heart-rate sample at 19:59.
        val result = IntelligenceEngine.analyzeRecent(repo, UserProfile(), 1, "my-whoop", 190, midnight + 21 * 3600).single().result
        val sleep = result.sleepSessions.single()
        assertEquals(midnight - 3600, sleep.start)
        assertEquals(midnight + 7 * 3600, sleep.end)
        assertEquals(480.0, result.daily.totalSleepMin!!, 1e-9)
        assertEquals(52, result.daily.restingHr)
        assertEquals(40.0, result.daily.avgHrv!!, 1e-6)
        assertEquals(1, result.workouts.size)
        // Tonight's 40 ms is below the eight-night 50 ms baseline, and recovery is expected under
        // 70.
        assertTrue(result.strain == rescored.strain && result.recovery!! < 70.0 && result.rest != null)
        // Stored under the strap's computed source, so the body view reads it.
        assertEquals(result.daily, repo.dailyMetrics("my-whoop-alvovel", day.toString(), day.toString()).single())
        // The sleep session, too, is stored under the strap's computed source id.
        assertEquals(1, repo.sleepSessions("my-whoop-alvovel", 0, midnight + 86_400).size)
        assertEquals(result.strain, repo.bodyDays().single { it.day == day.toString() }.strain)
    }
}
