/*
 * Robolectric Compose tests that drive MainActivity end to end. One sets a race goal on Coach, one
 * exports coach memory through a create-document request and then deletes it, one edits a night's
 * times on Sleep, one writes the four sleep CSVs, and one reads the Longevity screen. Each test
 * accepts terms as a returning user and seeds data through the view model's repositories or raw
 * SQL. It then navigates by text or content description. Waits idle the main looper on every poll,
 * because results appear only after posted work has run.
 */
package app.alvovel.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import app.alvovel.analytics.AthleteGoalStore
import app.alvovel.analytics.GoalEventType
import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.HrSample
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.SleepSession
import app.alvovel.data.WhoopDatabase
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CoachSleepLongevityTest {
    // Before the activity starts: the database singleton may still hold an earlier test's file, and
    // AndroidViewModelFactory keeps one static instance holding the Application of the first test in
    // this JVM that made a view model; both are dropped so this test starts clean.
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The sleep-editing test converts wall-clock times to epoch seconds in this zone.
     */
    private val zone = ZoneId.systemDefault()

    private fun acceptTerms(): AppViewModel {
        compose.acceptTermsAsReturningUser()
        return ViewModelProvider(compose.activity)[AppViewModel::class.java]
    }

    /**
     * Fourteen identical days, then a refresh inside runBlocking, so the plan has settled before
     * Coach is reached through Hub.
     */
    private fun openCoachWithSettledPlan(vm: AppViewModel) {
        runBlocking {
            vm.repository.upsertDailyMetrics((0L..13L).map { ago ->
                DailyMetric(vm.deviceId, journalDayKey(ago), totalSleepMin = 440.0, restingHr = 52, avgHrv = 60.0, recovery = 70.0, strain = 40.0)
            })
            vm.refreshLiveDailyBundle()
        }
        compose.onNodeWithContentDescription("Hub").performClick()
        compose.onNodeWithContentDescription("Coach").performClick()
    }

    /**
     * Idles the main looper on every poll, because the text appears only after posted work runs.
     * Fails after 30 s.
     */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun aRaceGoalSetFromCoachIsStoredAndShownOnCoach() {
        val vm = acceptTerms()
        openCoachWithSettledPlan(vm)
        // Scrolls the list first, since "Set goal" may be off-screen and cannot be clicked there.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Set goal"))
        compose.onNodeWithText("Build a goal-aware plan").assertExists()
        compose.onNodeWithText("Set goal").performClick()
        // The form opens on 10K; the test switches to Half marathon.
        compose.onNodeWithText("10K").performClick()
        compose.onNodeWithText("Half marathon").performClick()
        val date = LocalDate.now().plusWeeks(16).toString()
        // The form is prefilled with a date 12 weeks ahead and 180 weekly minutes. Each field is
        // found by its current text and replaced.
        compose.onNodeWithText(LocalDate.now().plusWeeks(12).toString()).performTextReplacement(date)
        compose.onNodeWithText("180").performTextReplacement("240")
        compose.onNodeWithText("Create plan").performClick()

        // The goal is stored synchronously by the click, since it is read back without waiting.
        val stored = AthleteGoalStore.load(compose.activity)!!
        assertEquals(GoalEventType.HALF_MARATHON, stored.eventType)
        assertEquals(date, stored.eventDate)
        assertEquals(240, stored.currentWeeklyMinutes)
        assertTrue(compose.activity.getSharedPreferences("alvovel_athlete_goal", 0).contains("goal"))
        waitForText("Half marathon · ", substring = true)
        // The plan counts from its own logical day, which runs to 04:00.
        val days = ChronoUnit.DAYS.between(LocalDate.parse(journalDayKey(0)), LocalDate.parse(date))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("$date · $days days"))
    }

    @Test
    fun coachMemoryIsExportedToTheChosenDocumentThenDeleted() {
        val vm = acceptTerms()
        val store = LifestyleEventStore(vm.repo)
        // One caffeine event makes sure the export holds at least one event with a known label.
        runBlocking { store.save(LifestyleEvent(type = LifestyleEventType.CAFFEINE, occurredAtEpochSec = 1_700_000_000L, label = "late espresso")) }
        openCoachWithSettledPlan(vm)
        compose.onNodeWithText("Manage memory").performClick()
        compose.onNodeWithText("Export memory").performClick()

        val document = Uri.parse("content://app.alvovel.test/alvovel-memory.json")
        val written = ByteArrayOutputStream()
        // Anything the app writes to this content URI is captured in written.
        shadowOf(compose.activity.contentResolver).registerOutputStream(document, written)
        val activity = shadowOf(compose.activity)
        // The export button's create-document request, which must propose the file name shown.
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        assertEquals("alvovel-memory.json", request.intent.getStringExtra(Intent.EXTRA_TITLE))
        // Delivers the result on the UI thread as if the document picker had returned the chosen
        // URI.
        compose.runOnUiThread { activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(document)) }
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Memory exported", ShadowToast.getTextOfLatestToast())
        val events = JSONObject(written.toString()).getJSONArray("events")
        // The export holds exactly as many events as the store returns over all positive times.
        assertEquals(runBlocking { store.events(1L, Long.MAX_VALUE) }.size, events.length())
        assertTrue((0 until events.length()).any { events.getJSONObject(it).optString("label") == "late espresso" })

        compose.onNodeWithText("Delete lifestyle memory").performClick()
        // Deletion runs asynchronously, so the test waits until the store is empty.
        compose.waitUntil(10_000) { runBlocking { store.events(1L, Long.MAX_VALUE).isEmpty() } }
    }

    @Test
    fun aNightsTimesAreEditedAndItsScoreShown() {
        val vm = acceptTerms()
        // The night's wake day: before 07:00 the night that has ended is yesterday's.
        val today = LocalDate.now(zone).let { if (LocalTime.now(zone) < LocalTime.of(7, 0)) it.minusDays(1) else it }
        // The night runs from 23:00 the evening before the wake day to 07:00 on it, with 0.92
        // efficiency.
        val start = today.minusDays(1).atTime(23, 0).atZone(zone).toEpochSecond()
        val end = today.atTime(7, 0).atZone(zone).toEpochSecond()
        runBlocking {
            vm.repo.upsertSleepSessions(listOf(SleepSession(BodySourceIds.STRAP, start, end, efficiency = 0.92)))
            vm.repo.upsertDailyMetrics((0L..6L).map { ago ->
                DailyMetric(BodySourceIds.STRAP, today.minusDays(ago).toString(), totalSleepMin = 470.0, efficiency = 0.92, deepMin = 90.0, remMin = 100.0, lightMin = 280.0, restingHr = 50, avgHrv = 64.0, strain = 10.0)
            })
        }
        // "Sleep" can match more than one node, so the first match is clicked.
        compose.onAllNodesWithText("Sleep").onFirst().performClick()
        waitForText("Sleep score", substring = true)
        // The summary line is built from the wake day's metrics, with 0.92 shown as 92% and HRV
        // 64.0 to one decimal.
        compose.onNodeWithText("92% efficient · deep 90m · REM 100m · light 280m · RHR 50 · HRV 64.0 ms").assertExists()

        compose.onNodeWithText("Edit").performClick()
        compose.onNodeWithText("Adjust sleep times").assertExists()
        compose.onNodeWithText("23:00").performTextReplacement("23:30")
        compose.onNodeWithText("07:00").performTextReplacement("06:45")
        compose.onNodeWithText("Accept").performClick()
        // Waits until the stored session has moved to 23:30 to 06:45, which the next wait shows as
        // 7h 15m.
        compose.waitUntil(10_000) {
            runBlocking { vm.repo.sleepSessions(BodySourceIds.STRAP, 0, Long.MAX_VALUE) }.map { it.startTs to it.endTs } ==
                listOf(today.minusDays(1).atTime(LocalTime.of(23, 30)).atZone(zone).toEpochSecond() to today.atTime(6, 45).atZone(zone).toEpochSecond())
        }
        waitForText("7h 15m", substring = true)
        compose.onNodeWithText("Sleep score", substring = true).assertExists()
    }

    private fun seedNight(vm: AppViewModel): Pair<Long, Long> {
        // The night ends an hour ago, rounded down to a multiple of 30 s, and lasts 1,800 s, which
        // is 60 epochs of 30 s.
        val end = (System.currentTimeMillis() / 1000 - 3_600) / 30 * 30
        val start = end - 1_800
        val db = WhoopDatabase.get(compose.activity).openHelper.writableDatabase
        runBlocking {
            vm.repo.upsertSleepSessions(listOf(SleepSession(BodySourceIds.STRAP, start, end)))
            // Heart rate every 5 s, from 5 minutes before the night to 5 minutes after it, cycling
            // 50, 51 and 52.
            vm.repo.cacheHrSamples((start - 300 until end + 300 step 5).map { HrSample(BodySourceIds.STRAP, it, 50 + ((it / 5) % 3).toInt()) })
        }
        // R-R, respiration and gravity rows go straight into their tables every 2 s over the same
        // span. R-R cycles 1000 to 1030 ms, respiration alternates 14 and 15, and gravity stays
        // flat on z.
        for (t in start - 300 until end + 300 step 2) {
            db.execSQL("INSERT INTO rrInterval (deviceId, ts, rrMs, synced) VALUES (?, ?, ?, 0)", arrayOf<Any>(BodySourceIds.STRAP, t, 1000 + (t % 4) * 10))
            db.execSQL("INSERT INTO respSample (deviceId, ts, raw, synced) VALUES (?, ?, ?, 0)", arrayOf<Any>(BodySourceIds.STRAP, t, 14 + (t % 2)))
            db.execSQL("INSERT INTO gravitySample (deviceId, ts, x, y, z, synced, sleepState) VALUES (?, ?, 0, 0, 1, 0, 90)", arrayOf<Any>(BodySourceIds.STRAP, t))
        }
        return start to end
    }

    @Test
    fun eachSleepCsvIsExportedWithRowsThatMatchItsHeader() {
        val vm = acceptTerms()
        seedNight(vm)
        compose.onAllNodesWithText("Sleep").onFirst().performClick()
        val downloads = compose.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        val exports = listOf(
            "Export sleep features CSV" to "sleep_features.csv",
            "Export all nights' features CSV" to "sleep_features_all.csv",
            "Export R-R intervals CSV" to "rr_intervals.csv",
            "Export sleep depth CSV" to "sleep_depth.csv",
        )
        // Each control writes one file into the app's external Downloads folder. The result dialog
        // contains "→" and "Wrote" and is dismissed with OK. Every non-empty data line must split
        // into as many fields as the header, and at least one data line must exist.
        for ((control, name) in exports) {
            compose.onNodeWithText(control).performScrollTo().performClick()
            waitForText("→", substring = true)
            compose.onNodeWithText("Wrote", substring = true).assertExists()
            compose.onNodeWithText("OK").performClick()
            val lines = File(downloads, name).readLines().filter { it.isNotEmpty() }
            val columns = lines.first().split(",").size
            assertTrue(name, lines.size > 1)
            lines.drop(1).forEach { assertEquals("$name: $it", columns, it.split(",").size) }
        }
        // The single-night features file carries the twelve columns that the epoch rows produce.
        assertEquals(
            "epoch,unix,clock,hr,hrVar,rmssd,sdnn,respRate,rrv,moveFrac,ckSleep,stage",
            File(downloads, "sleep_features.csv").readLines().first(),
        )
    }

    @Test
    fun longevityShowsTrajectoriesPillarsAndHabitsFromStoredDays() {
        val vm = acceptTerms()
        val today = LocalDate.now()
        runBlocking {
            // Twenty days ending today. Sleep alternates 450 and 390 minutes, averaging 420 (7h
            // 0m). Resting HR rises by one every four days back, HRV and recovery drop by one per
            // day back, and strain is 10 on every day, so the average load is 10.0.
            vm.repo.upsertDailyMetrics((0L..19L).map { ago ->
                DailyMetric(
                    BodySourceIds.STRAP, today.minusDays(ago).toString(),
                    totalSleepMin = if (ago % 2 == 0L) 450.0 else 390.0, restingHr = (48 + ago / 4).toInt(), avgHrv = 70.0 - ago,
                    recovery = 80.0 - ago, strain = 10.0, steps = 6000, zoneMinutes = 30,
                )
            })
        }
        compose.onAllNodesWithText("Longevity").onFirst().performClick()
        waitForText("Adaptation")
        compose.onNodeWithText("Aging trend").assertExists()
        compose.onNodeWithText("Average load 10.0").assertExists()
        compose.onNodeWithText("Improving · 50 bpm").assertExists()
        compose.onNodeWithText("Improving · 61 ms").assertExists()
        compose.onNodeWithText("Steady · 7h 0m").assertExists()
        compose.onNodeWithText("Sleep 7h+").assertExists()
        compose.onNodeWithText("50%").assertExists()
        compose.onNodeWithText("8,000 steps").assertExists()
        compose.onNodeWithText("75%").assertExists()
    }
}
