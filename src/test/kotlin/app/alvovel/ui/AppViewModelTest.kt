/*
 * Runs AppViewModel against the Robolectric application and its repository. The tests seed rows
 * directly, then poll until the view model's background work shows up in its state flows or in the
 * database. They cover dismissing detected workouts, R-R export, rescoring manual workouts from
 * stored heart rate, publishing the daily body model and its refresh tickets, sleep and workout
 * edits, restoring a GPS workout left open by a killed process, and strength sessions with their
 * check-in. The database is closed after each test.
 */
package app.alvovel.ui

import android.os.Looper
import app.alvovel.analytics.RouteMath
import androidx.work.Configuration
import androidx.work.WorkManager
import app.alvovel.data.BodySourceIds
import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.WorkoutGoal
import app.alvovel.data.WorkoutResponseStore
import app.alvovel.data.DailyMetric
import app.alvovel.data.HrSample
import app.alvovel.data.JournalEntry
import app.alvovel.data.SleepSession
import app.alvovel.data.WhoopDatabase
import app.alvovel.data.WorkoutRow
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun close() = WhoopDatabase.close()

    /**
     * Between tries it idles the main looper and sleeps 10 ms, and after 10 seconds it fails with
     * timed out. The check runs before the deadline test, so a check that already holds returns
     * without waiting.
     */
    private fun awaitUntil(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun dismissingADetectedWorkoutDropsItFromTheListAndTheDaysEffort() {
        val day = LocalDate.now().minusDays(1)
        // Noon yesterday, local time, in epoch seconds, keeps both workouts inside one local day.
        val noon = day.atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        // The detected run carries strain 40 and the manual ride 20. After the dismissal, the
        // day's effort must equal the ride alone.
        val detected = WorkoutRow(BodySourceIds.AUTO_DETECTED, noon, noon + 1800, "Running", BodySourceIds.AUTO_DETECTED, strain = 40.0)
        val manual = WorkoutRow(BodySourceIds.LOCAL_WORKOUTS, noon + 7200, noon + 9000, "Cycling", "manual", strain = 20.0)
        val vm = AppViewModel(app)
        runBlocking { vm.repository.upsertWorkouts(listOf(detected, manual)) }
        vm.loadWorkouts()
        awaitUntil { vm.workouts.value.size == 2 }

        vm.dismissDetected(detected)
        awaitUntil { vm.workouts.value == listOf(manual) }
        // The day's effort is read under the computed id derived from the view model's device id.
        val computedId = vm.repository.computedDeviceId(vm.deviceId)
        // The view model's own refreshes may list the workouts again before the dismissal's effort is written.
        fun effort() = runBlocking { vm.repository.dailyMetrics(computedId, day.toString(), day.toString()) }.singleOrNull()
        // Waiting for exerciseCount 1, not just for any row, skips an effort still counting both
        // workouts.
        awaitUntil { effort()?.exerciseCount == 1 }
        val effort = effort()!!
        assertEquals(20.0, effort.strain!!, 0.01)
        assertEquals(1, effort.exerciseCount)
    }

    @Test
    fun rrExportReportsANightWithoutIntervals() {
        val vm = AppViewModel(app)
        val end = System.currentTimeMillis() / 1000 - 3600
        // An 8-hour (28,800 s) session that ended an hour ago serves as last night but holds no
        // R-R intervals.
        runBlocking { vm.repository.upsertSleepSessions(listOf(SleepSession(vm.deviceId, end - 28_800, end))) }
        var message: String? = null
        vm.exportRrIntervalsCsv { message = it }
        awaitUntil { message != null }
        assertEquals("No R-R intervals stored for last night (sparse BLE).", message)
    }

    @Test
    fun startRescoresManualWorkoutsFromStoredHeartRateAndRefreshesTheirDay() {
        val day = LocalDate.now().minusDays(1)
        val start = day.atTime(18, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        // Strain 1.0 and no average heart rate mark this row for rescoring. Samples every 5 s at
        // 150 bpm across its 1,800 s give 361 samples.
        val manual = WorkoutRow(BodySourceIds.LOCAL_WORKOUTS, start, start + 1800, "Running", "manual", strain = 1.0)
        // Seeding goes through a first view model. The second one, created afterwards, finds the
        // data when it starts, which is when the rescoring runs.
        val seed = AppViewModel(app).repository
        runBlocking {
            seed.upsertWorkouts(listOf(manual))
            seed.cacheHrSamples((0..1800 step 5).map { HrSample(BodySourceIds.STRAP, start + it, 150) })
        }
        val vm = AppViewModel(app)
        var repaired: WorkoutRow? = null
        awaitUntil {
            // workouts(source, start, start) finds the row by its start time. The loop keeps the
            // last read for the assertions that follow.
            repaired = runBlocking { vm.repository.workouts(BodySourceIds.LOCAL_WORKOUTS, start, start) }.single()
            repaired!!.avgHr == 150
        }
        assertTrue(repaired!!.strain!! > 1.0)
        awaitUntil {
            val days = runBlocking { vm.repository.dailyMetrics(vm.repository.computedDeviceId(vm.deviceId), day.toString(), day.toString()) }
            // The day's computed strain must match the rescored workout within 0.01, which shows
            // the day was refreshed too.
            days.singleOrNull()?.strain?.let { Math.abs(it - repaired!!.strain!!) < 0.01 } == true
        }
    }

    /**
     * Seeds fourteen days, from today back to 13 days ago, each with recovery 65 except today,
     * which gets the given value or none. Sleep and HRV rise by one for each day back.
     */
    private fun seedDays(vm: AppViewModel, todayRecovery: Double?) = runBlocking {
        vm.repository.upsertDailyMetrics((0L..13L).map { ago ->
            DailyMetric(
                vm.deviceId, journalDayKey(ago), totalSleepMin = 440.0 + ago, restingHr = 52, avgHrv = 60.0 + ago,
                recovery = if (ago == 0L) todayRecovery else 65.0, strain = 40.0,
            )
        })
    }

    @Test
    fun theBodyModelFeedPublishesTodaysModelAndAContextChangeRepublishesIt() {
        val vm = AppViewModel(app)
        seedDays(vm, todayRecovery = 72.0)
        awaitUntil {
            // idleFor moves the looper clock forward a second on each poll, so delayed publication
            // work can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            vm.dailyModelPublication.value.phase == DailyModelPublication.Phase.SETTLED
        }
        val published = vm.dailyModelPublication.value
        assertEquals(journalDayKey(0), published.dayKey)
        assertEquals(72.0, published.metric!!.recovery!!, 0.0)
        assertNotNull(published.live!!.capacity)
        assertFalse(published.live!!.quickContext.sickSigns)
        // The first settled publication must not have been held back as incomplete.
        assertFalse(vm.initialIncompletePublicationHeld.get())

        runBlocking {
            vm.repository.upsertJournal(listOf(JournalEntry("alvovel-journal", journalDayKey(0), "Felt sick?", true)))
            // The value is read right after this block with no polling, so the republished model
            // must already be in place when the call returns.
            vm.notifyContextChanged()
        }
        val republished = vm.dailyModelPublication.value
        assertTrue(republished.live!!.quickContext.sickSigns)
        // revision rises with each publication, which tells the republished model apart from the
        // first one.
        assertTrue(republished.revision > published.revision)
    }

    @Test
    fun withoutTodaysRecoveryTheModelIsLimitedAndARefreshKeepsItUntilFinished() {
        val vm = AppViewModel(app)
        seedDays(vm, todayRecovery = null)
        // With no recovery for today, the model is published as LIMITED and lists recovery as
        // missing.
        runBlocking { vm.refreshLiveDailyBundle() }
        assertEquals(DailyModelPublication.Phase.LIMITED, vm.dailyModelPublication.value.phase)
        assertTrue("recovery" in vm.dailyModelPublication.value.missingHeadlineScores)

        // Each call hands out its own ticket. While a refresh is open the phase stays REFRESHING.
        val ticket = vm.beginBodySourceRefresh()
        val newer = vm.beginBodySourceRefresh()
        assertEquals(DailyModelPublication.Phase.REFRESHING, vm.dailyModelPublication.value.phase)
        // The older ticket leaves the newer refresh open, and publication waits for it to finish.
        runBlocking { vm.finishBodySourceRefresh(ticket, sourceDataChanged = true) }
        // A false result here shows the snapshot was withheld while the newer ticket is still
        // open.
        assertFalse(runBlocking { vm.publishBodySnapshot(runBlocking { vm.repository.bodyDays() }) })
        // Today's recovery becomes 80 before the last ticket finishes, so the settled model
        // carries 80.
        seedDays(vm, todayRecovery = 80.0)
        runBlocking { vm.finishBodySourceRefresh(newer, sourceDataChanged = true) }
        assertEquals(DailyModelPublication.Phase.SETTLED, vm.dailyModelPublication.value.phase)
        assertEquals(80.0, vm.dailyModelPublication.value.metric!!.recovery!!, 0.0)
    }

    @Test
    fun deletingASleepSessionRemovesOnlyThatSession() {
        val vm = AppViewModel(app)
        val end = System.currentTimeMillis() / 1000 - 3600
        val night = SleepSession(vm.deviceId, end - 28_800, end)
        // The nap is a 3,600 s session a day before the night, so deleting the night must leave it
        // alone.
        val nap = SleepSession(vm.deviceId, end - 90_000, end - 86_400)
        runBlocking {
            vm.repository.upsertSleepSessions(listOf(night, nap))
            // The read right after this call shows the delete has finished by the time it returns.
            sleepSessionDelete(vm, night)
            assertEquals(listOf(nap), vm.repository.sleepSessions(vm.deviceId, 0, end))
        }
    }

    @Test
    fun savingAManualWorkoutStoresItAndAnEditReplacesTheOldRow() {
        val vm = AppViewModel(app)
        val start = System.currentTimeMillis() / 1000 - 7200
        val first = WorkoutRow(BodySourceIds.LOCAL_WORKOUTS, start, start + 1800, "Cycling", "manual")
        vm.saveManualWorkout(first, null)
        awaitUntil { vm.workouts.value == listOf(first) }
        // Passing the old row as the second argument makes the save replace it even though the
        // start changed, so only one row remains.
        val edited = first.copy(sport = "Rowing", startTs = start + 60)
        vm.saveManualWorkout(edited, first)
        awaitUntil { vm.workouts.value == listOf(edited) }
    }

    @Test
    fun aLiveGpsWorkoutLeftOpenByAKilledProcessIsRestoredAndStoredWithItsRoute() {
        // Twenty minutes ago, in milliseconds. The stored row's startTs is the same instant in
        // seconds.
        val startMs = System.currentTimeMillis() - 20 * 60_000L
        val route = listOf(RouteMath.LatLng(48.85, 2.35), RouteMath.LatLng(48.86, 2.35))
        // Saving a snapshot before the view model exists imitates a process killed mid-workout.
        // The new view model exposes it at once as activeWorkout.
        ActiveWorkoutSessionStore(app).save(
            ActiveWorkoutSnapshot(startMs, "Running", true, null, route, 1112.0, 1080.0, null, null, emptyList()),
        )
        val vm = AppViewModel(app)
        assertEquals(route, vm.activeWorkout.value!!.track)
        vm.endWorkout(writeToHealthConnect = false)
        var row: WorkoutRow? = null
        awaitUntil {
            row = runBlocking { vm.repository.workouts(BodySourceIds.LOCAL_WORKOUTS, 0, Long.MAX_VALUE) }.singleOrNull()
            // The workout counts as closed only when its row exists and the snapshot store is
            // empty.
            row != null && vm.activeWorkoutSessionStore.read() == null
        }
        assertEquals("Running", row!!.sport)
        assertEquals(startMs / 1000, row!!.startTs)
        assertEquals(1112.0, row!!.distanceM!!, 0.0)
        // The route is stored as an encoded polyline that must decode back to the same two points.
        assertEquals(route, RouteMath.decode(row!!.routePolyline!!))
    }

    @Test
    fun savingAStrengthSessionStoresItsWorkoutAndSetsAndAsksForTheCheckIn() {
        // runCatching absorbs the error WorkManager throws when it is already initialised.
        runCatching { WorkManager.initialize(app, Configuration.Builder().build()) }
        val vm = AppViewModel(app)
        val start = System.currentTimeMillis() / 1000 - 3600
        // The test logs two completed sets of 5 at 100. build returns a nullable result, which
        // must be non-null here.
        val done = StrengthSessionBuilder.LoggedSet(100.0, 5, done = true)
        val built = StrengthSessionBuilder.build(
            listOf(StrengthSessionBuilder.LoggedExercise("Squat", "Legs", listOf(done, done))), start, start + 1200,
        )!!
        var saved: WorkoutRow? = null
        vm.saveStrengthWorkout(built.workout, built.dose, built.sets) { saved = it }
        awaitUntil { saved != null }
        // The sets are read back by the lifting key and the workout's start time.
        assertEquals(built.sets, runBlocking { vm.repository.strengthSets("lifting", start) })
        // After the save, the workout waits in pendingWorkoutAssessment. Saving the assessment
        // clears it and stores the assessment by day and start.
        assertEquals(built.workout, vm.pendingWorkoutAssessment.value)

        val assessment = PostWorkoutAssessment(built.dose.day, start, 7, WorkoutGoal.STRENGTH, 60.0, 70.0, false)
        runBlocking { vm.savePostWorkoutAssessment(assessment) }
        assertEquals(null, vm.pendingWorkoutAssessment.value)
        assertEquals(assessment, runBlocking { WorkoutResponseStore(vm.repository).load(built.dose.day, start) })
    }
}
