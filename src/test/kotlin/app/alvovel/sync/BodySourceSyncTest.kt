/*
 * Checks the background body-source sync. App start must enqueue the unique sync work. A worker
 * run with Google linked must record the API failure in the freshness supervisor without recording
 * a success. The view model's stale check must sync once and then wait after a sync is noted. A
 * manual sync must report exactly the failure text the supervisor stored. The shared database is
 * closed after each test.
 */
package app.alvovel.sync

import android.os.Looper
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.alvovel.data.WhoopDatabase
import app.alvovel.ingest.ProviderBrokerStatusStore
import app.alvovel.ingest.ProviderId
import app.alvovel.ui.AppViewModel
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BodySourceSyncTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun close() = WhoopDatabase.close()

    @Test
    fun appStartSchedulesTheWorkerAndARunRecordsTheGoogleFailureButNoSuccess() {
        // The test schedules nothing itself, so exactly one entry shows that startup enqueued the
        // work under this unique name.
        val scheduled = WorkManager.getInstance(app).getWorkInfosForUniqueWork("alvovel-body-source-background-sync").get()
        assertEquals(1, scheduled.size)
        ProviderBrokerStatusStore.setConnected(app, ProviderId.GOOGLE_HEALTH_FITBIT, true)
        val executor = Executors.newSingleThreadExecutor()
        // WorkerParameters is built by hand so the worker can run directly, without WorkManager.
        // The progress and foreground updaters throw, so the run must never report progress or go
        // to the foreground.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
            Dispatchers.Default, WorkManagerTaskExecutor(executor), Configuration.Builder().build().workerFactory,
            ProgressUpdater { _, _, _ -> error("unused") }, ForegroundUpdater { _, _, _ -> error("unused") },
        )
        // The worker returns success even though the Google call fails. The failure shows only in
        // the stores checked next.
        assertEquals(ListenableWorker.Result.success(), runBlocking { BodySourceSyncWorker(app, params).doWork() })
        assertTrue(GoogleHealthFreshnessSupervisor.read(app).lastApiFailure.isNotBlank())
        assertEquals(0L, BackgroundBodySyncStatusStore.read(app).lastSuccessEpochMs)
    }

    @Test
    fun aStaleSourceSyncsAndAFreshOneWaits() {
        val vm = AppViewModel(app)
        // Without Health Connect on the device the sync ends in its unavailable branch.
        assertTrue(runBlocking { vm.syncBestAvailableSourceIfStale() }!!.isFailure)
        // Once a sync is noted the source counts as fresh, so the next stale check does nothing
        // and returns null.
        vm.noteBodySourceSynced()
        assertNull(runBlocking { vm.syncBestAvailableSourceIfStale() })
    }

    @Test
    fun syncNowWithGoogleLinkedReportsTheFailureTheFreshnessStatusRecords() {
        ProviderBrokerStatusStore.setConnected(app, ProviderId.GOOGLE_HEALTH_FITBIT, true)
        // The loop idles the Robolectric main looper so queued main-thread work can run. It gives
        // up after 10 seconds, which leaves message null and fails the assertion.
        var message: String? = null
        AppViewModel(app).syncBestAvailableSourceNow { message = it }
        val deadline = System.currentTimeMillis() + 10_000
        while (message == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(GoogleHealthFreshnessSupervisor.read(app).lastApiFailure, message)
    }
}
