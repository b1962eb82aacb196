/*
 * Tracks how workout changes reach the cloud. WorkoutCloudContinuity.record and remove put an
 * outbox row keyed "workout:<start>". sync is the step that pushes and restores them. Restored
 * copies appear under deviceId "alvovel-cloud", and they follow whichever verified account is
 * signed in.
 */
package app.alvovel.cloud

import app.alvovel.data.WhoopDatabase
import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutRow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
        // With no account, recording still queues an UPSERT for the workout's start second.
        WorkoutCloudContinuity.record(app, repo, row)
        val queued = repo.readyWorkoutTimelineOutbox(Long.MAX_VALUE, 50).single()
        assertEquals("workout:$start" to "UPSERT", queued.eventId to queued.operation)

        // Removing replaces the queued UPSERT with a DELETE under the same event id, leaving one
        // row.
        WorkoutCloudContinuity.remove(app, repo, row)
        // sync reports disabled and leaves the DELETE queued.
        assertFalse(WorkoutCloudContinuity.sync(app, repo, force = true).enabled)
        val deletion = repo.readyWorkoutTimelineOutbox(Long.MAX_VALUE, 50).single()
        assertEquals("workout:$start" to "DELETE", deletion.eventId to deletion.operation)
    }

    @Test
    fun signingBackIntoAnAccountRestoresItsWorkoutsAgain() = runBlocking {
        fun verifiedAccount(email: String) {
            AlvovelCloudAccount.createAccount(app, email, "switch-secret").getOrThrow()
            assertTrue(AlvovelCloudAccount.verifyEmail(AlvovelCloudAccount.sentMails.last { it.to == email }.code))
            AlvovelCloudAccount.refreshAccount(app).getOrThrow()
        }
        suspend fun restored() = repo.allWorkouts(0, Long.MAX_VALUE, 50).count { it.deviceId == "alvovel-cloud" }
        val start = 1_780_000_000L
        verifiedAccount("first.account@example.com")
        WorkoutCloudContinuity.record(app, repo, WorkoutRow("phone", start, start + 3_600, "Run", "manual", avgHr = 140))
        // With a verified account, recording alone brings back one cloud copy.
        assertEquals(1, restored())

        verifiedAccount("second.account@example.com")
        WorkoutCloudContinuity.sync(app, repo, force = true)
        // Switching to another account removes the first account's restored copies.
        assertEquals(0, restored())

        AlvovelCloudAccount.signIn(app, "first.account@example.com", "switch-secret").getOrThrow()
        WorkoutCloudContinuity.sync(app, repo, force = true)
        // Signing back into the first account restores its workout again.
        assertEquals(1, restored())
    }
}
