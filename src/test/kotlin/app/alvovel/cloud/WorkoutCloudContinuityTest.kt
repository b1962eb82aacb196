package app.alvovel.cloud

import app.alvovel.data.WhoopDatabase
import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutRow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkoutCloudContinuityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repo = WhoopRepository.from(app)

    @After
    fun close() = WhoopDatabase.close()

    @Test
    fun workoutChangesStayQueuedWhileNoAccountIsSignedIn() = runBlocking {
        val start = 1_780_000_000L
        val row = WorkoutRow("phone", start, start + 3_600, "Run", "manual", avgHr = 140, strain = 11.5)
        WorkoutCloudContinuity.record(app, repo, row)
        val queued = repo.readyWorkoutTimelineOutbox(Long.MAX_VALUE, 50).single()
        assertEquals("workout:$start" to "UPSERT", queued.eventId to queued.operation)

        WorkoutCloudContinuity.remove(app, repo, row)
        assertFalse(WorkoutCloudContinuity.sync(app, repo, force = true).enabled)
        val deletion = repo.readyWorkoutTimelineOutbox(Long.MAX_VALUE, 50).single()
        assertEquals("workout:$start" to "DELETE", deletion.eventId to deletion.operation)
    }
}
