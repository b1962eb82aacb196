package app.alvovel.cloud

import app.alvovel.analytics.CoachMemoryStore
import app.alvovel.data.WhoopDatabase
import app.alvovel.data.WhoopRepository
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
class CloudAccountTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repo = WhoopRepository.from(app)

    @After
    fun close() = WhoopDatabase.close()

    @Test
    fun anUnverifiedAccountSyncsAndRestoresNothing() = runBlocking {
        AlvovelCloudAccount.createAccount(app, "not.yet@example.com", "unverified-secret").getOrThrow()
        CoachMemoryStore(repo).recordWorkoutStarted(1_780_000_000L, "Run", "Endurance", null)
        assertFalse(CoachCloudContinuity.syncIfNeeded(app, repo, force = true))
        assertFalse(WorkoutCloudContinuity.sync(app, repo, force = true).enabled)
        assertEquals("Verified account required", AlvovelCloudRestore.restoreRecent(app, repo, force = true).exceptionOrNull()?.message)
    }

    @Test
    fun coachMemoryComesBackAfterALocalWipeAndNotOnceDeleted() = runBlocking {
        AlvovelCloudAccount.createAccount(app, "coach.memory@example.com", "coach-secret").getOrThrow()
        assertTrue(AlvovelCloudAccount.verifyEmail(AlvovelCloudAccount.sentMails.last { it.to == "coach.memory@example.com" }.code))
        AlvovelCloudAccount.refreshAccount(app).getOrThrow()
        val store = CoachMemoryStore(repo)
        store.recordWorkoutStarted(1_780_000_000L, "Run", "Endurance", null)
        assertTrue(CoachCloudContinuity.syncIfNeeded(app, repo, force = true))

        store.clearAll()
        assertEquals(1, CoachCloudContinuity.restore(app, repo).getOrThrow())
        assertTrue(store.exportForCloud(1_780_000_100L).getJSONArray("events").toString().contains("Run started"))

        CoachCloudContinuity.delete(app).getOrThrow()
        assertTrue(CoachCloudContinuity.restore(app, repo).isFailure)
    }
}
