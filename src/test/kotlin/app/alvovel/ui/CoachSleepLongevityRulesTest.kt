/*
 * Checks four pieces of UI logic without any screen: the Coach goal form's saveGoal validation,
 * SleepStager's debug rows for 30-second epochs, normalizedTrajectory for the Longevity line, and
 * the transformation-week event that QuickDailyContext passes into the coach context.
 */
package app.alvovel.ui

import app.alvovel.analytics.GoalEventType
import app.alvovel.analytics.SleepStager
import app.alvovel.analytics.TransformationPlanExecution
import app.alvovel.data.BodySourceIds
import app.alvovel.data.GravitySample
import app.alvovel.data.HrSample
import app.alvovel.data.RespSample
import app.alvovel.data.RrInterval
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules under the Coach goal form, the sleep feature rows and the Longevity trajectory. */
class CoachSleepLongevityRulesTest {
    /**
     * Used to format the expected clock column, which the rows are expected to show in the system
     * default zone.
     */
    private val zone = ZoneId.systemDefault()

    @Test
    fun theGoalFormReportsTheFirstBadFieldAndSavesNothing() {
        // Counts calls to the save callback; it must stay at zero until the only valid submission.
        var saved = 0
        var error: String? = null
        val today = LocalDate.now()
        // Yesterday is rejected as a past date.
        saveGoal({ saved++ }, today.minusDays(1).toString(), "200", "60", "4", java.time.DayOfWeek.SUNDAY, GoalEventType.TEN_K) { error = it }
        assertEquals("Choose today or a future date in YYYY-MM-DD format.", error)
        // Month 13 cannot be parsed and gets the same message as a past date.
        saveGoal({ saved++ }, "2030-13-01", "200", "60", "4", java.time.DayOfWeek.SUNDAY, GoalEventType.TEN_K) { error = it }
        assertEquals("Choose today or a future date in YYYY-MM-DD format.", error)
        // 20 weekly minutes is under the minimum of 30.
        saveGoal({ saved++ }, today.toString(), "20", "60", "4", java.time.DayOfWeek.SUNDAY, GoalEventType.TEN_K) { error = it }
        assertEquals("Weekly training must be between 30 and 2,000 minutes.", error)
        // 601 is one over the maximum of 600.
        saveGoal({ saved++ }, today.toString(), "200", "601", "4", java.time.DayOfWeek.SUNDAY, GoalEventType.TEN_K) { error = it }
        assertEquals("Longest session must be between 10 and 600 minutes.", error)
        // 8 days is outside the range of 2 to 7.
        saveGoal({ saved++ }, today.toString(), "200", "60", "8", java.time.DayOfWeek.SUNDAY, GoalEventType.TEN_K) { error = it }
        assertEquals("Choose between 2 and 7 available days.", error)
        assertEquals(0, saved)
        saveGoal({ saved++ }, today.toString(), "200", "60", "2", java.time.DayOfWeek.SUNDAY, GoalEventType.TEN_K) { error = it }
        // error still held the last message, so null here means the form reported null on success.
        assertNull(error)
        assertEquals(1, saved)
    }

    @Test
    fun epochRowsComputeEachHeaderColumnFromTheSamplesWithTheirContext() {
        // Population standard deviation, dividing by the count and not by count minus one.
        fun sd(v: List<Double>) = v.average().let { m -> kotlin.math.sqrt(v.sumOf { (it - m) * (it - m) } / v.size) }
        fun one(v: Double) = String.format(java.util.Locale.US, "%.1f", v)
        // A 900-second session; at 30 s epochs this gives the 30 rows asserted below.
        val start = 1_700_000_000L
        val end = start + 900
        val id = BodySourceIds.STRAP
        // One 40 bpm reading a minute before the session; 60 bpm every 10 s inside it.
        val hr = listOf(HrSample(id, start - 60, 40)) + (start until end step 10).map { HrSample(id, it, 60) }
        // One R-R interval per second, alternating 1000 and 1040 ms, starting 30 s before the
        // session.
        val rr = (start - 30 until end).map { RrInterval(id, it, if (it % 2 == 0L) 1000 else 1040) }
        // Breathing rate alternates 12 and 16 every 10 s; start is a multiple of 20, so the first
        // reading is 12.
        val resp = (start until end step 10).map { RespSample(id, it, if (it % 20 == 0L) 12 else 16) }
        // The wrist jolts every 5 s through the first minute, then lies still.
        val gravity = (start - 300 until end step 5).map { t ->
            GravitySample(id, t, 0.0, 0.0, if (t in start until start + 60 && (t / 5) % 2 == 0L) 1.5 else 1.0)
        }
        val rows = SleepStager.debugEpochRows(start, end, gravity, hr, rr, resp).map { it.split(",") }
        // Every row has 12 comma-separated columns: index, epoch start, clock time, then the
        // feature columns.
        assertEquals(30, rows.size)
        rows.forEach { assertEquals(12, it.size) }
        val first = rows.first()
        assertEquals(listOf("0", start.toString()), first.take(2))
        assertEquals(java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss").withZone(zone).format(java.time.Instant.ofEpochSecond(start)), first[2])
        assertEquals("60.0", first[3])
        // The window reaches 300 s back, so the reading before the session counts in hrVar.
        assertEquals(one(sd(listOf(40.0) + List(33) { 60.0 })), first[4])
        // Alternating 1000 and 1040 ms gives successive differences of 40 and a spread of 20
        // around 1020, which match these two columns.
        assertEquals(listOf("40.0", "20.0"), first.subList(5, 7))
        val respWindow = resp.filter { it.ts < start + 330 }.map { it.raw.toDouble() }
        // The same window holds 17 readings of 12 and 16 of 16, so the mean is 460 / 33, about
        // 13.9.
        assertEquals(listOf(one(respWindow.average()), one(sd(respWindow))), first.subList(7, 9))
        // 12 of the 125 gravity steps in the first epoch's window move.
        assertEquals("0.096", first[9])
        // The first epoch, whose window includes the jolts, reads 0 and WAKE in its last two
        // columns.
        assertEquals(listOf("0", "WAKE"), first.subList(10, 12))
        assertEquals(listOf("29", (end - 30).toString()), rows.last().take(2))
        // The last epoch starts at end - 30, and its window begins 300 s earlier at start + 570,
        // past every jolt, so the motion column reads 0.000.
        assertEquals(listOf("0.000", "1"), rows.last().subList(9, 11))
    }

    @Test
    fun theTrajectoryLinesSeriesUpAtTheirNewestReadingAndCountsRestingHrDownward() {
        // Rising HRV and falling resting HR both lift the line; a flat series is left out.
        val up = normalizedTrajectory(listOf(50.0, 50.0), listOf(40.0, 50.0, 60.0), listOf(60.0, 55.0, 50.0), emptyList())
        assertEquals(3, up.size)
        assertTrue(up[0] < up[1] && up[1] < up[2])
        // Recovery's z-scores are -1, 1 and HRV's -1.22, 0, 1.22; the oldest point has only HRV.
        val mixed = normalizedTrajectory(listOf(1.0, 3.0), listOf(10.0, 20.0, 30.0), emptyList(), emptyList())
        // -1.2247 is HRV's oldest z-score alone. -0.5 is the mean of recovery's -1 and HRV's 0,
        // and 1.1124 is the mean of 1 and 1.2247.
        assertEquals(-1.2247, mixed[0], 1e-3)
        assertEquals(-0.5, mixed[1], 1e-3)
        assertEquals(1.1124, mixed[2], 1e-3)
        // A single recovery reading has no spread, and no other series is given, so the result is
        // empty.
        assertEquals(emptyList<Double>(), normalizedTrajectory(listOf(5.0), emptyList(), emptyList(), emptyList()))
    }

    @Test
    fun theCoachContextCarriesTheWeeksTransformationExecutionPercentage() {
        val day = { status: TransformationPlanExecution.Status -> TransformationPlanExecution.DayExecution("d", "Day", null, status) }
        // Three complete days and one skipped give 3 of 4, shown as 75.0.
        val week = TransformationPlanExecution.Summary(
            "plan", 2, LocalDate.of(2026, 12, 7),
            List(3) { day(TransformationPlanExecution.Status.COMPLETE) } + day(TransformationPlanExecution.Status.SKIPPED),
        )
        // The event is found by its id prefix; single fails if there is none or more than one.
        val event = QuickDailyContext(transformationExecution = week).toCoachContext().timestampedEvents
            .single { it.id.startsWith("transformation-week:") }
        assertEquals("75.0", event.attributes["executionPct"])
    }
}
