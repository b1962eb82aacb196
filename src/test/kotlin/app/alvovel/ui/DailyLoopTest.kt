/*
 * Drives MainActivity under Robolectric through the daily capture flows (check-in, evening
 * context, water, caffeine, cycle context, reaction test, morning prompt, journal toggles, Today
 * layout and source sync) and checks both the screen and what lands in storage. Each test taps
 * Compose semantics nodes, then polls the repository of the running activity until the write
 * appears, because saves finish after the tap returns. Time is moved by hand where the app waits:
 * the Compose main clock for the reaction pad, and the Robolectric main looper for the prompt's
 * debounce and for toasts. CleanStart wraps the compose rule, so its setup happens before the
 * activity launches.
 */
package app.alvovel.ui

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import app.alvovel.data.BodySourceIds
import app.alvovel.data.BodySourcePolicyStore
import app.alvovel.data.CheckInStore
import app.alvovel.data.DailyMetric
import app.alvovel.data.JournalEntry
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.MetricSeriesRow
import app.alvovel.data.MoodStore
import app.alvovel.data.ReactionStore
import app.alvovel.data.SleepSession
import app.alvovel.data.WhoopRepository
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DailyLoopTest {
    /**
     * Order 0 makes this the outer rule, so it starts before and ends after the compose rule that
     * launches MainActivity.
     */
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter rather than a stored value, so each use asks WhoopRepository.from for the
     * repository of the activity launched for the current test.
     */
    private val repo get() = WhoopRepository.from(compose.activity)
    /**
     * Recomputed on every read as an ISO yyyy-MM-dd string; it is the calendar date, while the
     * journal reads below key by journalDayKey.
     */
    private val today get() = LocalDate.now().toString()

    /**
     * Polls the semantics tree until at least one node shows the text, failing with a timeout
     * after 10 000 ms; substring lets a fragment of a longer label match.
     */
    private fun awaitText(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Re-runs the suspending read on each poll, blocking the polling thread, until it yields
     * non-null. Returning found!! holds because waitUntil returns only once the condition passed
     * and throws otherwise. Callers turn an empty list into null with takeIf so that "nothing yet"
     * keeps the poll going.
     */
    private fun <T> awaitStored(read: suspend () -> T?): T {
        var found: T? = null
        compose.waitUntil(10_000) { found = runBlocking { read() }; found != null }
        return found!!
    }

    /**
     * Opens the quick-capture menu, waits for the entry to be composed, then scrolls it into view
     * before tapping.
     */
    private fun openQuickMenu(entry: String) {
        compose.onNodeWithContentDescription("Quick capture").performClick()
        awaitText(entry)
        compose.onNodeWithText(entry).performScrollTo().performClick()
    }

    /**
     * Low is reached through onFirst because more than one node carries that text; sleep feel and
     * last night's context are left unanswered.
     */
    @Test
    fun todaysCheckInOpensTheMorningFormAndTheAnswersAreStoredAndShownOnToday() {
        compose.acceptTermsAsReturningUser()
        compose.onNodeWithText("Check in").performScrollTo().performClick()
        compose.onAllNodesWithText("Low").onFirst().performScrollTo().performClick()
        compose.onNodeWithText("High").performScrollTo().performClick()
        compose.onNodeWithText("High stress").performScrollTo().performClick()
        compose.onNodeWithText("Save check-in").performScrollTo().performClick()

        // The journal rows are the check-in's last write.
        awaitStored { repo.journal("alvovel-journal", journalDayKey(0), journalDayKey(0)).takeIf { it.isNotEmpty() } }
        // Mood and both percentages come from the Low, High and High stress taps; sleepFeelPct
        // stays null because that question was never answered.
        assertEquals(2, runBlocking { MoodStore(repo).mood(today) })
        val checkIn = runBlocking { CheckInStore(repo).load(today) }
        assertEquals(85.0, checkIn.energyPct!!, 0.0)
        assertEquals(85.0, checkIn.stressPct!!, 0.0)
        assertNull(checkIn.sleepFeelPct)
        // Maps each stored question to its yes/no answer; a question that was never written is
        // absent from the map rather than false.
        val journal = runBlocking { repo.journal("alvovel-journal", journalDayKey(0), journalDayKey(0)) }.associate { it.question to it.answeredYes }
        assertEquals(true, journal["Felt stressed?"])
        assertEquals(false, journal["Felt sore?"])
        // Last night's context was not opened, so none of its rows were written.
        assertFalse("Alcohol" in journal)
        // The sheet closed and Today reads the day's context back.
        awaitText("You logged mood low, high stress", substring = true)
    }

    @Test
    fun theEveningContextFromThePlusButtonIsJournaledForTheDay() {
        compose.acceptTermsAsReturningUser()
        openQuickMenu("Evening context")
        compose.onNodeWithText("Alcohol").performClick()
        compose.onNodeWithText("Save evening").performClick()

        val rows = awaitStored { repo.journal("alvovel-journal", journalDayKey(0), journalDayKey(0)).takeIf { it.isNotEmpty() } }
        assertEquals(mapOf("Alcohol" to true, "Late caffeine" to false, "Late meal" to false), rows.associate { it.question to it.answeredYes })
        awaitText("You logged alcohol/caffeine context.")
    }

    @Test
    fun waterFromTheHubsCheckInAddsToTheDaysTotal() {
        // Seeds 250 ml for today before launch, so the 500 ml added later must sum onto an
        // existing row: 250 + 500 = 750.
        runBlocking { repo.upsertMetricSeries(listOf(MetricSeriesRow("nutrition-csv", today, "water_ml", 250.0))) }
        compose.acceptTermsAsReturningUser()
        compose.onNodeWithContentDescription("Hub").performClick()
        // The hub's nodes overlap on the small test screen, so the tile's own click action is used.
        compose.onAllNodesWithContentDescription("Check-in").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        // The Hub opens the sheet on the check-in; the way back leads to the other captures.
        awaitText("Morning check-in")
        compose.onNodeWithText("‹ All captures").performClick()
        compose.onNodeWithText("Water").performScrollTo().performClick()
        compose.onNodeWithText("500 ml").performClick()
        compose.onNodeWithText("Add water").performClick()

        // takeIf(it > 250.0) keeps the poll going while only the seeded value is stored, so the
        // assertion sees the row after the add.
        assertEquals(750.0, awaitStored { repo.metricSeries("nutrition-csv", "water_ml", today, today).firstOrNull()?.value?.takeIf { it > 250.0 } }, 0.0)
        // The back press goes through the dispatcher on the UI thread to close the sheet, so
        // Today's water line can be read.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        awaitText("Water 750 ml")
    }

    @Test
    fun caffeineIsLoggedWithItsDoseShownOnTodayAndCanBeRemoved() {
        compose.acceptTermsAsReturningUser()
        openQuickMenu("Caffeine")
        compose.onNodeWithText("Caffeine (mg)").performTextInput("95")
        compose.onNodeWithText("Log caffeine").performClick()

        // events(0, Long.MAX_VALUE) reads every stored event whatever its time; the poll takes the
        // first caffeine one.
        val event = awaitStored { LifestyleEventStore(repo).events(0, Long.MAX_VALUE).firstOrNull { it.type == LifestyleEventType.CAFFEINE } }
        assertEquals("95 mg", event.label)
        awaitText("Caffeine: 95 mg")
        // The sheet lists the day's captures, and removing one deletes it.
        openQuickMenu("Caffeine")
        awaitText("95 mg")
        compose.onNodeWithText("Remove").performClick()
        // Waits until no caffeine event remains in the store rather than checking the screen.
        compose.waitUntil(10_000) { runBlocking { LifestyleEventStore(repo).events(0, Long.MAX_VALUE) }.none { it.type == LifestyleEventType.CAFFEINE } }
    }

    @Test
    fun cycleContextIsSavedAsTheDaysEvent() {
        compose.acceptTermsAsReturningUser()
        openQuickMenu("Cycle context")
        compose.onNodeWithText("Flow light").performClick()
        compose.onNodeWithText("Symptoms mild").performClick()
        compose.onNodeWithText("Save cycle context").performScrollTo().performClick()

        val event = awaitStored { LifestyleEventStore(repo).events(0, Long.MAX_VALUE).firstOrNull { it.type == LifestyleEventType.CYCLE_CONTEXT } }
        // The id carries today's date, so the event is keyed to the day; flow and symptoms are
        // stored as attribute pairs.
        assertEquals("cycle-context-$today", event.id)
        assertEquals(mapOf("flow" to "light", "symptoms" to "mild"), event.attributes)
        awaitText("Cycle: light, mild")
    }

    private fun startReactionTest() {
        openQuickMenu("Reaction test")
        compose.onNodeWithText("Start test").performClick()
    }

    /** Lets the random wait run out, then taps [reactionMs] after the pad turned green. */
    private fun tapWhenGreen(reactionMs: Long) {
        // Two separate clocks move here: the Compose main clock runs the pad's wait out, while the
        // Robolectric system clock alone is advanced by reactionMs between green and the tap.
        compose.mainClock.advanceTimeBy(4_100)
        awaitText("Tap!")
        ShadowSystemClock.advanceBy(Duration.ofMillis(reactionMs))
        compose.onNodeWithText("Tap!").performClick()
        compose.mainClock.advanceTimeBy(700)
    }

    @Test
    fun aFullReactionTestIsSavedWithItsMedianAndRecordedAsAFieldTest() {
        compose.acceptTermsAsReturningUser()
        startReactionTest()
        // Even-indexed rounds tap after 250 ms and odd ones after 350 ms, 25 of each, so the
        // median is only asserted not to fall below 250.
        repeat(50) { tapWhenGreen(if (it % 2 == 0) 250L else 350L) }
        awaitText("Save result")
        compose.onNodeWithText("Save result").performClick()

        val session = awaitStored { ReactionStore(repo).read(today) }
        assertEquals(50, session.validTrials)
        assertEquals(0, session.falseStarts)
        assertTrue(session.medianMs >= 250.0)
        // The field test is recorded after the session is stored.
        awaitStored { app.alvovel.analytics.PersonalValidationLedger.snapshot(compose.activity).fieldTests.find { it.id == "reaction-$today" } }
    }

    @Test
    fun aReactionTestFinishedAfterTooFewTapsIsNotSaved() {
        compose.acceptTermsAsReturningUser()
        startReactionTest()
        // One valid tap at 300 ms, then a tap on the still-waiting pad, gives 1 valid tap and 1
        // false start, far below the 50 required.
        tapWhenGreen(300L)
        // A tap before the pad turns green is a false start.
        compose.onNodeWithText("Wait for green").performClick()
        compose.onNodeWithText("Too early").assertExists()
        compose.onNodeWithText("Finish").performClick()

        compose.onNodeWithText("Not saved: a test needs 50 valid taps", substring = true).assertExists()
        compose.onNodeWithText("(1 valid, 1 false starts)", substring = true).assertExists()
        compose.onNodeWithText("Save result").assertDoesNotExist()
        // Finishing early writes nothing for today.
        assertNull(runBlocking { ReactionStore(repo).read(today) })
    }

    /**
     * Stores two weeks and last night's sleep through the running app's repository, as a sync would. The night ended
     * an hour ago, or halfway since 04:00 when that is sooner, so that its wake falls on the current logical day.
     */
    private fun seedMorning() = runBlocking {
        // Fourteen days, from 0 to 13 days back, with sleep minutes and HRV rising by one per day
        // back so no two days match; for example, 13 days back has 453 minutes and HRV 73.
        repo.upsertDailyMetrics((0L..13L).map { ago ->
            DailyMetric(BodySourceIds.STRAP, journalDayKey(ago), totalSleepMin = 440.0 + ago, restingHr = 52, avgHrv = 60.0 + ago, recovery = 65.0, strain = 40.0)
        })
        val now = System.currentTimeMillis() / 1000L
        // Epoch second of the rollover time on the current logical day, in the device zone.
        val rollover = LocalDate.parse(journalDayKey(0)).atTime(LOGICAL_DAY_ROLLOVER_TIME).atZone(ZoneId.systemDefault()).toEpochSecond()
        // At 10:00 the wake is 09:00; at 04:30 the half-gap rule gives 04:15, which keeps the wake
        // after the rollover.
        val wake = now - minOf(3_600L, (now - rollover) / 2)
        // An eight-hour session ending at the computed wake.
        repo.upsertSleepSessions(listOf(SleepSession(BodySourceIds.STRAP, wake - 8 * 3_600L, wake)))
    }

    /** The model republishes after a short debounce on the main looper, whose clock the test moves. */
    private fun awaitPrompt() = compose.waitUntil(20_000) {
        // Each poll moves the main looper's clock 100 ms and runs whatever became due, which lets
        // the debounce fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        compose.onAllNodesWithText("How do you feel this morning?").fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun theMorningPromptShowsOnceTheDayIsPublishedAndNotNowSilencesTheDay() {
        compose.acceptTermsAsReturningUser()
        seedMorning()
        awaitPrompt()
        compose.onNodeWithText("Not now").performScrollTo().performClick()
        compose.onNodeWithText("How do you feel this morning?").assertDoesNotExist()
        // Not now is recorded for the day in the prompt store.
        assertTrue(MorningCheckInPromptStore.from(compose.activity).dismissed(today))
    }

    @Test
    fun theMorningPromptLeadsToTheCheckInAndGoesAwayOnceItIsSaved() {
        compose.acceptTermsAsReturningUser()
        seedMorning()
        awaitPrompt()
        compose.onNodeWithText("Check in now").performScrollTo().performClick()
        compose.onNodeWithText("Restful").performScrollTo().performClick()
        compose.onNodeWithText("Save check-in").performScrollTo().performClick()

        // The Restful answer is read back as sleepFeelPct 85.
        assertEquals(85.0, awaitStored { CheckInStore(repo).load(today).sleepFeelPct }, 0.0)
        compose.waitUntil(10_000) { compose.onAllNodesWithText("How do you feel this morning?").fetchSemanticsNodes().isEmpty() }
        // Saving hides the prompt without marking the day dismissed, so the two ways out stay
        // distinct in the store.
        assertFalse(MorningCheckInPromptStore.from(compose.activity).dismissed(today))
    }

    @Test
    fun aJournalAnswerSwitchedOnTodayIsStored() {
        val yesterday = journalDayKey(1)
        // Yesterday's Late meal row is seeded as no before launch.
        runBlocking { repo.upsertJournal(listOf(JournalEntry("alvovel-journal", yesterday, "Late meal", false))) }
        compose.acceptTermsAsReturningUser()
        // Waits for the day heading, then finds the switch by its content description, which joins
        // the day and the question.
        awaitText(yesterday)
        compose.onNodeWithText(yesterday).performScrollTo()
        compose.onNodeWithContentDescription("$yesterday Late meal").performScrollTo().performClick()

        // single() also requires exactly one row for that day, so the toggle must update the
        // seeded row rather than add another.
        compose.waitUntil(10_000) { runBlocking { repo.journal("alvovel-journal", yesterday, yesterday) }.single().answeredYes }
    }

    @Test
    fun todaysModulesAreHiddenAndMovedAndTheLayoutIsKept() {
        compose.acceptTermsAsReturningUser()
        compose.onNodeWithText("Steps").assertExists()
        compose.onNodeWithText("Edit Today").performScrollTo().performClick()
        // Tapping Movement's toggle hides it, which removes the Steps tile from Today.
        compose.onNodeWithContentDescription("Movement").performScrollTo().performClick()
        compose.onNodeWithText("Steps").assertDoesNotExist()
        // Sleep moves up one place, ahead of Exertion.
        compose.onAllNodesWithContentDescription("Move up")[2].performScrollTo().performClick()
        compose.onNodeWithContentDescription("Done").performScrollTo().performClick()

        // Movement is absent from the expected order, so a hidden module is left out of the stored
        // list.
        val expected = listOf(
            TodayModuleId.RECOVERY, TodayModuleId.SLEEP, TodayModuleId.EXERTION, TodayModuleId.VITALS,
            TodayModuleId.CAPACITY, TodayModuleId.RECENT_WORKOUT, TodayModuleId.SEVEN_DAY,
        )
        assertEquals(expected, TodayWorkspacePreferences(compose.activity).read())
        // The order is persisted under ordered_modules as the modules' lowercase ids joined by
        // commas.
        assertEquals(
            "recovery,sleep,exertion,vitals,capacity,recent_workout,seven_day",
            compose.activity.getSharedPreferences("alvovel_today_workspace", 0).getString("ordered_modules", null),
        )
        // Done leaves edit mode, so the Edit Today entry is shown again.
        compose.onNodeWithText("Edit Today").assertExists()
    }

    @Test
    fun theSourceSheetShowsTheFreshnessOfTheLastSyncAndSyncsFromThere() {
        // Before launch, last sync is set three days back in milliseconds (3 × 86 400 000); the
        // sheet reports this as needing a sync.
        AlvovelPrefs.setHcLastSync(compose.activity, System.currentTimeMillis() - 3 * 86_400_000L)
        compose.acceptTermsAsReturningUser()
        compose.onNodeWithContentDescription("Hub").performClick()
        // Automatic is clicked through its semantics action, as the Hub tile is in the water test.
        compose.onAllNodesWithText("Automatic").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("BODY SOURCE").assertExists()
        compose.onNodeWithText("Needs a sync").assertExists()
        compose.onNodeWithText("Last sync 3 days ago").assertExists()

        compose.onNodeWithText("Sync now").performClick()
        // Each poll drains the main looper so a toast posted by the sync attempt appears;
        // getTextOfLatestToast stays null until one does.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Health Connect is not available on this phone.", ShadowToast.getTextOfLatestToast())
        // The Hub's own tile of that name stays under the sheet.
        compose.onAllNodesWithText("Devices & Data").onLast().performClick()
        awaitText("Choose your wearable")
    }

    @Test
    fun pullingTodaySyncsSamsungHealthWhenItIsThePrimarySource() {
        // Stores the initial primary source before launch, so Today's pull syncs that source.
        BodySourcePolicyStore.saveInitial(compose.activity, "samsung-health")
        compose.acceptTermsAsReturningUser()
        // The pull gesture is a downward swipe from just below the top of the first scrollable
        // node to its bottom.
        compose.onAllNodes(hasScrollAction()).onFirst().performTouchInput { swipeDown(startY = top + 10f, endY = bottom) }
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        // The toast shows that the pull reached the primary source's sync, which cannot run on
        // this phone.
        assertEquals("Samsung Health 6.30.2 or newer is not installed.", ShadowToast.getTextOfLatestToast())
    }
}
