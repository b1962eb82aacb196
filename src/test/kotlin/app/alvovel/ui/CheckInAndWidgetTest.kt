/*
 * Robolectric tests that drive AppViewModel and the screen-level helpers against the app's real
 * database and shared preferences. They cover the recent-days watcher pushing today's published
 * recovery into the widget snapshot, and the snapshot store dropping a repeated push before the
 * widget renders it. They also cover a plan revision being applied and logged, a recovery receipt
 * and a sleep source being picked, and a caffeine capture being removed. The push gate is reset
 * before each test and the database singleton is closed after it, so no gate key or open database
 * carries into the next test. awaitUntil is the only wait, and it pumps the main looper so posted
 * work can finish.
 */
package app.alvovel.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.glance.appwidget.compose
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import app.alvovel.analytics.PersonalValidationLedger
import app.alvovel.analytics.PublicBodyModelScorer
import app.alvovel.analytics.RecoveryScorer
import app.alvovel.analytics.TransformationDomain
import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.TransformationRepository
import app.alvovel.data.WhoopDatabase
import app.alvovel.widget.AlvovelGlanceWidget
import app.alvovel.widget.PushGate
import app.alvovel.widget.WidgetSnapshot
import app.alvovel.widget.WidgetSnapshotStore
import java.time.DayOfWeek
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckInAndWidgetTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The gate remembers recent pushes, as the second test shows when it drops a repeated key.
     * Without this reset, an earlier test's push could suppress the first push of this one.
     */
    @Before
    fun resetGate() = PushGate.resetForTest()

    /**
     * Closing the singleton makes the next test's AppViewModel open a fresh database instead of
     * reusing a handle tied to this test's Application.
     */
    @After
    fun close() = WhoopDatabase.close()

    /**
     * Polls check. Between polls it runs 100 ms of queued main-looper work, then sleeps 10 ms of
     * real time so background coroutines can move. The test fails with "timed out" once 10 s of
     * wall-clock time have passed without check holding.
     */
    private fun awaitUntil(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Writes 14 days for the view model's device, from today (ago 0) back to 13 days ago. Sleep
     * and HRV grow by one per day back, so today has 440 min and 60 ms and the oldest day 453 and
     * 73. Every day except today has recovery 65; today gets todayRecovery.
     */
    private fun seedDays(vm: AppViewModel, todayRecovery: Double) = runBlocking {
        vm.repository.upsertDailyMetrics((0L..13L).map { ago ->
            DailyMetric(
                vm.deviceId, journalDayKey(ago), totalSleepMin = 440.0 + ago, restingHr = 52, avgHrv = 60.0 + ago,
                recovery = if (ago == 0L) todayRecovery else 65.0, strain = 40.0,
            )
        })
    }

    @Test
    fun theRecentDaysWatcherSetsTodayAndWritesTheWidgetSnapshot() {
        val vm = AppViewModel(app)
        seedDays(vm, todayRecovery = 72.0)
        // Waits for the daily model to settle first, so the following change finds a settled
        // publication to push.
        awaitUntil { vm.dailyModelPublication.value.phase == DailyModelPublication.Phase.SETTLED }
        // The next change of the days pushes the published recovery to the widget.
        runBlocking { vm.repository.upsertDailyMetrics(listOf(DailyMetric(vm.deviceId, journalDayKey(20), recovery = 50.0))) }
        // The extra row lies 20 days back with recovery 50. The widget still shows 72, so the push
        // carries today's published recovery rather than the newest written row.
        awaitUntil { WidgetSnapshotStore.load(app).recoveryPct == 72 }
        assertEquals(journalDayKey(0), vm.today.value?.day)
        assertTrue(vm._dailyModelReady.value)
        // The snapshot stores connected as false in this test, which the widget shows as "Strap
        // not connected".
        assertEquals(false, WidgetSnapshotStore.load(app).connected)
    }

    @Test
    fun aWidgetPushWithTheSameKeyWithinAMinuteIsDropped() = runBlocking {
        WidgetSnapshotStore.push(app, WidgetSnapshot(recoveryPct = 60, heartRate = 70, updatedAtMs = 1_000_000))
        // Same recovery 60 only 30,000 ms after the first push, so the gate drops it even though
        // heart rate changed. The stored heart rate stays 70.
        WidgetSnapshotStore.push(app, WidgetSnapshot(recoveryPct = 60, heartRate = 90, updatedAtMs = 1_030_000))
        assertEquals(70, WidgetSnapshotStore.load(app).heartRate)
        // Recovery changes to 61 just 31 s after the first push and is stored, so a new key passes
        // inside the minute.
        WidgetSnapshotStore.push(app, WidgetSnapshot(recoveryPct = 61, heartRate = 90, updatedAtMs = 1_031_000))
        // Fields in order: recovery 61, heart rate 90, a null third field that the widget renders
        // as "Battery --", connected false, and the push time.
        assertEquals(WidgetSnapshot(61, 90, null, false, 1_031_000), WidgetSnapshotStore.load(app))
        // The widget composes the stored snapshot.
        val views = AlvovelGlanceWidget().compose(app).apply(app, FrameLayout(app))
        val texts = mutableListOf<String>()
        // Depth-first, parent before children, so texts follow the layout order that the next
        // assertion checks.
        fun collect(v: View) {
            if (v is TextView) texts += v.text.toString()
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(views)
        assertEquals(listOf("Recovery 61%", "Heart rate 90 bpm", "Battery --", "Strap not connected"), texts)
    }

    @Test
    fun applyingAPlanRevisionActivatesTheNextVersionAndRecordsTheChange() = runBlocking {
        val vm = AppViewModel(app)
        // A second repository over the same database singleton that the view model uses, so both
        // see the same plan rows.
        val repository = TransformationRepository(WhoopDatabase.get(app))
        val profile = TransformationDomain.OnboardingDraft(
            consentAccepted = true, privacyAccepted = true,
            primaryGoal = TransformationDomain.Goal.BUILD_MUSCLE, ageYears = 35, heightCm = 178.0, weightKg = 80.0,
            dailyActivity = TransformationDomain.DailyActivity.LIGHTLY_ACTIVE,
            occupationLoad = TransformationDomain.OccupationLoad.SEDENTARY, typicalSleepHours = 7.5,
            currentStress = TransformationDomain.StressLevel.MODERATE,
            experience = TransformationDomain.Experience.BEGINNER,
            recentConsistency = TransformationDomain.Consistency.ONE_TO_TWO_DAYS,
            equipment = setOf(TransformationDomain.Equipment.ADJUSTABLE_DUMBBELLS, TransformationDomain.Equipment.BENCH),
            availableDays = setOf(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY), sessionMinutes = 45,
            preferredTime = TransformationDomain.WorkoutTime.EVENING, location = TransformationDomain.TrainingLocation.HOME,
            style = TransformationDomain.TrainingStyle.STRENGTH, coachingStyle = TransformationDomain.CoachingStyle.SUPPORTIVE,
            units = TransformationDomain.UnitSystem.METRIC,
        ).completedProfile()!!
        val stored = repository.saveProfile(profile, onboardingStep = 5, onboardingComplete = true)
        // The screening engine evaluates an empty SafetyScreening. The !! fails the test if the
        // engine yields no plan for this profile.
        val plan = TransformationDomain.RuleBasedWorkoutRecommendationEngine().generate(
            stored.profile, TransformationDomain.DeterministicSafetyScreeningEngine().evaluate(TransformationDomain.SafetyScreening()),
        )!!
        // The first activation becomes version 1. It is held in compose state because
        // applyPlanRevision reads the active plan from it and replaces it.
        val active = mutableStateOf<TransformationRepository.StoredPlan?>(repository.activatePlan(stored.profile, plan, "start"))
        val top = TransformationDomain.ExercisePerformance("squat", 3, 3, true, true, 2, false, false)
        // Two identical squat performances plus repeated excessive soreness form the only
        // progression decision. The revision engine applies just that decision to the plan.
        val reduce = TransformationDomain.DeterministicProgressionEngine()
            .evaluate(TransformationDomain.ProgressionInput("squat", listOf(top, top), repeatedExcessiveSoreness = true))
        val preview = TransformationDomain.PlanRevisionEngine.revise(plan, listOf(reduce))
        val snapshot = TransformationCheckInSnapshot(
            "r4", 1_700_000_000, TransformationReviewKind.FOUR_WEEK, "Too sore", "low",
            emptyList(), listOf("Soreness"), emptyList(), emptyList(), emptyList(),
        )
        // Both start unset; applyPlanRevision fills lastApplied with the review's time and bumps
        // the revision counter once.
        val lastApplied = mutableStateOf<Long?>(null)
        val revision = mutableIntStateOf(0)
        applyPlanRevision(
            repository, preview.revisedPlan!!, preview, vm, snapshot, null, app, active,
            TransformationStore.from(app), mutableStateOf(null), lastApplied, revision,
        )
        // The revision activates a new version on top of version 1, so the active row reads 2.
        assertEquals(2, repository.activePlan()!!.row.version)
        assertEquals(1_700_000_000L, lastApplied.value)
        assertEquals(1, revision.intValue)
        // The range 1 to Long.MAX_VALUE covers every positive event time. single fails unless
        // exactly one PLAN_CHANGE event was recorded.
        val change = LifestyleEventStore(vm.repo).events(1, Long.MAX_VALUE).single { it.type == LifestyleEventType.PLAN_CHANGE }
        // The event id is the review id "r4" behind a fixed prefix. The attributes record the
        // version move 1 to 2 and the applied action's enum name.
        assertEquals("transformation-review-plan:r4", change.id)
        assertEquals("1", change.attributes["fromPlanVersion"])
        assertEquals("2", change.attributes["toPlanVersion"])
        assertEquals(reduce.action.name, change.attributes["appliedActions"])
    }

    @Test
    fun theRecoveryReceiptComesFromTheFirstSourceThatStoredOne() = runBlocking {
        val vm = AppViewModel(app)
        val day = journalDayKey(0)
        val hrv = RecoveryScorer.MetricEvidence(62.0, 55.0, 7.0, 12.7, 0.8, 70.0, 0.0, 14)
        val score = RecoveryScorer.RecoveryScore(68.0, 66.0, hrv, null, null, null, 4.0, 0.9, 14, RecoveryScorer.Confidence.STRONG)
        // The score is stored only as metric rows under the "health-connect" source for today.
        // Nothing is written under the strap.
        vm.repository.upsertMetricSeries(with(PublicBodyModelScorer) { score.metricRows("health-connect", day) })
        // The lookup starts from a strap metric with no receipt of its own. It must fall through
        // to "health-connect", the source that stored one.
        val (receipt, source) = findRecoveryReceipt(DailyMetric(BodySourceIds.STRAP, day), vm)!!
        assertEquals("health-connect", source)
        assertEquals(68.0, receipt.score, 0.0)
        // 12.7 is the fourth value of the HRV evidence, and it reappears as the receipt's HRV
        // delta. The null resting-HR evidence leaves rhrValue null.
        assertEquals(12.7, receipt.hrvDeltaPct, 0.0)
        assertNull(receipt.rhrValue)
        assertEquals(0.0, receipt.respirationPenalty, 0.0)
        assertEquals(14, receipt.baselineNights)
    }

    @Test
    fun theSleepSourceTruthNamesTheSourceOfTheNightsSleep() = runBlocking {
        val vm = AppViewModel(app)
        val day = journalDayKey(0)
        // Only the Health Connect source stores sleep for today, so it must be named the winner of
        // the "sleep" key.
        vm.repository.upsertDailyMetrics(listOf(DailyMetric(BodySourceIds.HEALTH_CONNECT, day, totalSleepMin = 420.0)))
        val truth = sleepSourceTruthLoad(vm, day)!!
        assertEquals("sleep", truth.key)
        assertEquals(BodySourceIds.HEALTH_CONNECT, truth.winnerSourceId)
    }

    @Test
    fun removingACaffeineCaptureDeletesItRecordsTheCorrectionAndReloadsTodaysCaptures() = runBlocking {
        val vm = AppViewModel(app)
        val now = System.currentTimeMillis() / 1000
        val store = LifestyleEventStore(vm.repo)
        // The wrong capture is the newest. The kept one is one second older, and both are
        // CAFFEINE, so only the event passed to removeCaffeineCapture can explain the removal.
        val wrong = LifestyleEvent(type = LifestyleEventType.CAFFEINE, occurredAtEpochSec = now, label = "Espresso")
        val kept = LifestyleEvent(type = LifestyleEventType.CAFFEINE, occurredAtEpochSec = now - 1, label = "Tea")
        store.save(wrong)
        store.save(kept)
        // A WATER event at the same time must not appear in the reloaded list, so the reload keeps
        // only caffeine captures.
        store.save(LifestyleEvent(type = LifestyleEventType.WATER, occurredAtEpochSec = now))
        // The ledger already holds a correction, beside a field test that an older version wrote
        // and that no longer decodes.
        app.getSharedPreferences("alvovel_personal_validation", 0).edit().putString("ledger", """{"corrections":[{"id":"earlier",""" +
            """"targetRecordId":"t","recordedDay":"2026-01-01","field":"f","priorValue":"a","correctedValue":"b","reason":"r"}],"fieldTests":[{"id":"old","kind":"RETIRED"}]}""").commit()
        val recent = mutableStateOf(listOf(wrong, kept))
        // recent stands in for the screen's list of today's captures, which removeCaffeineCapture
        // replaces after deleting.
        removeCaffeineCapture(vm, wrong, app, recent)
        assertEquals(listOf(kept), recent.value)
        // Destructuring needs at least two corrections. The earlier one still loads despite the
        // undecodable field test, and the new correction comes after it.
        val (earlier, correction) = PersonalValidationLedger.snapshot(app).corrections
        assertEquals("earlier", earlier.id)
        assertEquals(wrong.id, correction.targetRecordId)
        // The prior value is the removed event's type, label and epoch seconds joined by colons.
        assertEquals("CAFFEINE:Espresso:$now", correction.priorValue)
        assertEquals("removed", correction.correctedValue)
    }
}
