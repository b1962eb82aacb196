/*
 * Covers three WhoopRepository behaviours on a fresh Robolectric database. Daily rows from several
 * sources merge by precedence and by a source policy with an epoch day. bodyDaysFlow emits again
 * after a write. The timeline outbox hands out due rows in retry order and refuses to act on stale
 * copies.
 */
package app.alvovel.data

import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WhoopRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repo = WhoopRepository.from(context)

    @After
    fun close() = WhoopDatabase.close()

    @Test
    fun dayMetricsMergeBySourcePrecedenceAndEpoch() = runBlocking {
        repo.upsertDailyMetrics(
            listOf(
                DailyMetric("my-whoop", "2026-03-01", totalSleepMin = 400.0, recovery = 60.0),
                DailyMetric("google-health-fitbit", "2026-03-01", totalSleepMin = 420.0, restingHr = 50),
                DailyMetric("google-health-fitbit", "2026-03-02", restingHr = 52),
                DailyMetric("health-connect", "2026-03-01", restingHr = 55),
                DailyMetric("health-connect", "2026-03-02", restingHr = 57),
            ),
        )
        repo.upsertAppleDaily(listOf(AppleDaily("google-health-fitbit", "2026-03-01", steps = 9000)))

        // The merged 2026-03-01 row keeps the google-health-fitbit id. It takes its own sleep and
        // resting HR (50 beats health-connect's 55), recovery 60 from the strap, and steps 9000
        // from the AppleDaily row.
        val auto = repo.bodyDays().associateBy { it.day }
        // The direct provider outranks the hub and the strap; the strap only fills gaps.
        assertEquals(DailyMetric("google-health-fitbit", "2026-03-01", totalSleepMin = 420.0, restingHr = 50, recovery = 60.0, steps = 9000), auto["2026-03-01"])
        assertEquals(52, auto["2026-03-02"]?.restingHr)

        // From the epoch day on the chosen source leads; before it the previous one still does.
        repo.sourcePolicy.value = BodySourcePolicy("health-connect", "2026-03-02", "google-health-fitbit")
        // The policy names the chosen source, its epoch day, and the source that led before.
        val chosen = repo.bodyDays().associateBy { it.day }
        // Before the epoch day, google-health-fitbit's 50 still leads; from 2026-03-02,
        // health-connect's 57 does.
        assertEquals(50, chosen["2026-03-01"]?.restingHr)
        assertEquals(57, chosen["2026-03-02"]?.restingHr)
    }

    @Test
    fun bodyDaysFlowEmitsAgainAfterAWrite() = runBlocking {
        // The unlimited channel keeps the collector from suspending while the test waits.
        val emissions = Channel<List<DailyMetric>>(Channel.UNLIMITED)
        val job = launch { repo.bodyDaysFlow().collect { emissions.send(it) } }
        withTimeout(10_000) {
            // The first emission reflects the empty database.
            assertTrue(emissions.receive().isEmpty())
            repo.upsertDailyMetrics(listOf(DailyMetric("my-whoop", "2026-03-01", recovery = 70.0)))
            // Earlier, empty emissions may still be queued; the write must bring a new one.
            var days = emissions.receive()
            while (days.isEmpty()) days = emissions.receive()
            assertEquals(70.0, days.single().recovery)
        }
        // Cancelling the collector lets runBlocking return.
        job.cancel()
    }

    @Test
    fun timelineOutboxReturnsDueRowsInRetryOrder() = runBlocking {
        repo.upsertTimelineOutbox(TimelineOutboxRow("a", "UPSERT", "{}", updatedAtEpochMs = 30, nextAttemptEpochMs = 0))
        repo.upsertTimelineOutbox(TimelineOutboxRow("b", "DELETE", null, updatedAtEpochMs = 10, nextAttemptEpochMs = 0))
        repo.upsertTimelineOutbox(TimelineOutboxRow("c", "UPSERT", "{}", updatedAtEpochMs = 5, nextAttemptEpochMs = 500))
        repo.upsertTimelineOutbox(TimelineOutboxRow("later", "UPSERT", "{}", updatedAtEpochMs = 1, nextAttemptEpochMs = 5_000))
        repo.upsertTimelineOutbox(TimelineOutboxRow("workout:100", "UPSERT", "{}", updatedAtEpochMs = 1))

        // Due rows are those with nextAttemptEpochMs ≤ 1000, ordered by next attempt and then by
        // update time. So b (0, 10) comes before a (0, 30), then c (500); "later" is not due yet.
        assertEquals(listOf("b", "a", "c"), repo.readyTimelineOutbox(1_000, 10).map { it.eventId })
        // Workout events appear only in their own queue, never in the general one.
        assertEquals(listOf("workout:100"), repo.readyWorkoutTimelineOutbox(1_000, 10).map { it.eventId })

        val b = repo.timelineOutbox("b")!!
        assertTrue(repo.deferTimelineOutbox(b, 2_000, "offline"))
        assertEquals(listOf("a", "c"), repo.readyTimelineOutbox(1_000, 10).map { it.eventId })
        // Deferring moves b past 1000 and raises its attempt count to 1.
        assertEquals(1, repo.timelineOutbox("b")!!.attemptCount)

        // A row replaced by a newer mutation is neither deferred nor acknowledged through the old copy.
        val a = repo.timelineOutbox("a")!!
        repo.upsertTimelineOutbox(a.copy(updatedAtEpochMs = 40))
        // The old copy of a has updatedAtEpochMs 30 and the stored row has 40, so both calls
        // through it return false.
        assertFalse(repo.deferTimelineOutbox(a, 9_000, "x"))
        assertFalse(repo.acknowledgeTimelineOutbox(a))
        assertTrue(repo.acknowledgeTimelineOutbox(repo.timelineOutbox("a")!!))
        // Acknowledging removes a, leaving b, c, later and workout:100.
        assertEquals(4, repo.timelineOutboxCount())
    }
}
