/*
 * Runs the in-process cloud account through its states to show that syncing and restoring need a
 * verified, signed-in account. An account is created, then verified with the code from sentMails,
 * then refreshed before each upload. Coach memory is uploaded, restored after a local wipe, and
 * cannot be restored once deleted. Only the latest scored health-connect day goes up as a daily
 * snapshot, and nothing is uploaded while signed out.
 */
package app.alvovel.cloud

import app.alvovel.analytics.CoachMemoryStore
import app.alvovel.data.DailyMetric
import app.alvovel.data.MetricSeriesRow
import app.alvovel.data.WhoopDatabase
import app.alvovel.data.WhoopRepository
import kotlinx.coroutines.runBlocking
import java.time.LocalDate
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
        // Restore fails with exactly this message until the email is verified.
        assertEquals("Verified account required", AlvovelCloudRestore.restoreRecent(app, repo, force = true).exceptionOrNull()?.message)
    }

    @Test
    fun coachMemoryComesBackAfterALocalWipeAndNotOnceDeleted() = runBlocking {
        AlvovelCloudAccount.createAccount(app, "coach.memory@example.com", "coach-secret").getOrThrow()
        assertTrue(AlvovelCloudAccount.verifyEmail(AlvovelCloudAccount.sentMails.last { it.to == "coach.memory@example.com" }.code))
        // Refreshing after verification picks up the verified state before any sync.
        AlvovelCloudAccount.refreshAccount(app).getOrThrow()
        val store = CoachMemoryStore(repo)
        store.recordWorkoutStarted(1_780_000_000L, "Run", "Endurance", null)
        assertTrue(CoachCloudContinuity.syncIfNeeded(app, repo, force = true))

        store.clearAll()
        assertEquals(0, store.exportForCloud(1_780_000_100L).getJSONArray("events").length())
        // The restore result is the number of events brought back, here the one workout start.
        assertEquals(1, CoachCloudContinuity.restore(app, repo).getOrThrow())
        assertTrue(store.exportForCloud(1_780_000_100L).getJSONArray("events").toString().contains("Run started"))

        CoachCloudContinuity.delete(app).getOrThrow()
        // After the cloud copy is deleted, restoring fails instead of returning zero events.
        assertTrue(CoachCloudContinuity.restore(app, repo).isFailure)
    }

    /**
     * Twenty days, from 21 to 2 days ago, are scored before signing in. The newest of them, two
     * days ago, should be the only snapshot uploaded.
     */
    @Test
    fun theLatestScoredHealthConnectDayGoesUpAsTheDailySnapshotOnlyWhileSignedIn() = runBlocking {
        // A day as the scorer leaves it: the body row and the sleep score under the source's own id.
        suspend fun score(daysAgo: Long) {
            val day = LocalDate.now().minusDays(daysAgo).toString()
            repo.upsertDailyMetrics(listOf(DailyMetric("health-connect", day, totalSleepMin = 450.0, restingHr = 55, avgHrv = 60.0, recovery = 61.9, strain = 9.4)))
            // The sleep_performance series value becomes the snapshot's "sleep" score.
            repo.upsertMetricSeries(listOf(MetricSeriesRow("health-connect", day, "sleep_performance", 93.43)))
        }
        (21L downTo 2L).forEach { score(it) }
        AlvovelCloudAccount.createAccount(app, "daily.snapshot@example.com", "snapshot-secret").getOrThrow()
        assertTrue(AlvovelCloudAccount.verifyEmail(AlvovelCloudAccount.sentMails.last { it.to == "daily.snapshot@example.com" }.code))
        AlvovelCloudAccount.refreshAccount(app).getOrThrow()
        assertTrue(AlvovelCloudSync.syncIfNeeded(app, repo, force = true))
        fun cloudDays() = AlvovelCloudAccount.downloadRecentSnapshots(app, 30).getOrThrow().getJSONArray("snapshots")
        val snapshot = cloudDays().getJSONObject(0)
        assertEquals(LocalDate.now().minusDays(2).toString() to "health-connect", snapshot.getString("day") to snapshot.getString("sourceId"))
        assertEquals(93.43, snapshot.getJSONObject("scores").getDouble("sleep"), 0.0)

        // Signed out, a newly scored day stays on the phone.
        AlvovelCloudAccount.clear(app)
        score(1L)
        assertFalse(AlvovelCloudSync.syncIfNeeded(app, repo, force = true))
        AlvovelCloudAccount.signIn(app, "daily.snapshot@example.com", "snapshot-secret").getOrThrow()
        // After signing back in, the cloud still holds one snapshot, so neither yesterday nor the
        // older days were sent.
        assertEquals(1, cloudDays().length())
    }
}
