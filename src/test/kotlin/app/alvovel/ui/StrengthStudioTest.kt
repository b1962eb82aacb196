/*
 * Drives the strength studio end to end: the set editor, the rest timer and its haptic cue, adding
 * exercises, and importing lifting exports from CSV. The studio keeps its session as a draft in
 * StrengthDraftStore, and the tests read that draft after each interaction to check what the UI
 * wrote. A finished or imported session lands in the repository as workouts with strength sets,
 * which the tests query directly. Async results are awaited by idling the main looper inside a
 * bounded wait, and file picks are answered through the activity's last started-for-result intent.
 */
package app.alvovel.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.VibratorManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutResponseStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StrengthStudioTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use builds the repository from the current activity rather than one held
     * from an earlier launch.
     */
    private val repo get() = WhoopRepository.from(compose.activity)

    private fun openStudio() {
        compose.acceptTermsAsReturningUser()
        compose.onAllNodesWithText("Exertion").onFirst().performClick()
        compose.onNodeWithText("Strength studio").performClick()
    }

    private fun awaitText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        // Idling the main looper on every poll lets posted work, such as the save and its message,
        // run while the test waits.
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The draft only exists once a template or session has been opened, so calling this earlier
     * fails on the non-null assertion.
     */
    private fun firstSet() = StrengthDraftStore(compose.activity).load()!!.exercises.first().sets.first()

    @Test
    fun aCompletedSetStartsTheRestTimerAndCanBeUndone() {
        openStudio()
        compose.onNodeWithText("Full body foundation").performClick()
        // A cleared reps field stays empty, so the next digit is the whole value.
        val reps = compose.onAllNodes(hasSetTextAction() and hasText("Reps")).onFirst()
        reps.performTextClearance()
        reps.performTextInput("5")
        assertEquals(5, firstSet().reps)
        // Typed a key at a time, the weight keeps its decimal point.
        val lb = compose.onAllNodes(hasSetTextAction() and hasText("lb")).onFirst()
        lb.performTextClearance()
        "92.5".forEach { lb.performTextInput(it.toString()) }
        assertEquals(92.5, firstSet().weightLb, 0.0)

        // The first toggleable node is the first set's done checkbox.
        compose.onAllNodes(isToggleable()).onFirst().performScrollTo().performClick()
        assertTrue(firstSet().done)
        // Back Squat rests 150 s.
        compose.onNodeWithText("Rest 2:", substring = true).assertExists()
        compose.onNodeWithText("Undo · set completed").performClick()
        assertEquals(false, firstSet().done)
        // After undoing, the undo bar is gone, so it cannot be applied twice.
        compose.onNodeWithText("Undo", substring = true).assertDoesNotExist()

        compose.onAllNodes(isToggleable()).onFirst().performScrollTo().performClick()
        compose.onNodeWithText("Skip rest").performClick()
        // Skipping clears the rest timer at once.
        compose.onNodeWithText("Rest 2:", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Finish workout").performScrollTo().performClick()
        awaitText("Session saved.")
        val row = runBlocking { repo.allWorkouts(0, Long.MAX_VALUE, 10) }.single()
        // The saved session is the only workout, and it keeps the five reps typed above.
        assertEquals(listOf(5), runBlocking { repo.strengthSets(row.deviceId, row.startTs) }.map { it.reps })

        // The check-in that follows gives the session's two-axis read.
        awaitText("Log your workout response")
        compose.onNodeWithText("Save check-in").performClick()
        awaitText("TWO-AXIS SESSION")
        compose.onNodeWithText("Cardiovascular Exertion unavailable", substring = true).assertExists()
        val day = workoutDayKey(row)
        // The check-in is written asynchronously, so the test polls until the stored response for
        // that day and start time appears.
        compose.waitUntil(10_000) { runBlocking { WorkoutResponseStore(repo).load(day, row.startTs) } != null }
    }

    @Test
    fun theEndOfARestPlaysTheHapticCue() {
        val now = System.currentTimeMillis() / 1000
        // The draft has one completed set and a rest ending four seconds from now, so the studio
        // opens in the middle of a rest.
        StrengthDraftStore(compose.activity).save(
            StrengthDraft(now - 300, 90, now + 4, listOf(StrengthDraftExercise("Bench Press", "Chest", listOf(StrengthDraftSet(135.0, 5, true, 2, false, now - 1))))),
        )
        openStudio()
        compose.onNodeWithText("Rest 0:0", substring = true).assertExists()
        val vibrator = compose.activity.getSystemService(VibratorManager::class.java)!!.defaultVibrator
        // The compose clock is pushed forward a quarter second per poll until the draft's rest end
        // is cleared to 0.
        compose.waitUntil(10_000) {
            compose.mainClock.advanceTimeBy(250)
            StrengthDraftStore(compose.activity).load()!!.restUntilEpochSec == 0L
        }
        // The shadow vibrator records the length of the last vibration, which here is the
        // end-of-rest cue.
        assertEquals(80L, shadowOf(vibrator).milliseconds)
        compose.onNodeWithText("Rest 0:0", substring = true).assertDoesNotExist()
    }

    @Test
    fun anExercisePickedFromTheCatalogueOrTypedIsAdded() {
        openStudio()
        compose.onNodeWithText("Full body foundation").performClick()
        compose.onNodeWithText("Add exercise").performScrollTo().performClick()
        // Only the dialog's text field is targeted, since the screen behind it has text fields
        // too.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("curl")
        // Typing "curl" filters the catalogue to the matching exercise, which is tapped.
        compose.onNodeWithText("Bicep Curl").performClick()
        compose.onNodeWithText("Add exercise").performScrollTo().performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Hip Thrust")
        // A name that is not in the catalogue is offered as a custom entry.
        compose.onNodeWithText("Add Hip Thrust").performClick()
        val names = StrengthDraftStore(compose.activity).load()!!.exercises.map { it.name to it.muscle }
        // The template already holds exercises, so only the last two are checked: the catalogue
        // pick keeps its muscle group, while the typed one gets "Other".
        assertEquals(listOf("Bicep Curl" to "Arms", "Hip Thrust" to "Other"), names.takeLast(2))
    }

    private fun importFile(name: String, text: String) {
        compose.onNodeWithText("Import Hevy or Liftosaur export").performScrollTo().performClick()
        // The file is written to the cache before the picker is answered, so it exists when the
        // app opens the file URI.
        val file = File(compose.activity.cacheDir, name).apply { writeText(text) }
        // This must follow the import tap, since it reads the request that tap just started.
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun aHevyExportIsPreviewedThenImportedOnce() {
        openStudio()
        // These columns form the header of the export format this importer reads; the rows below
        // give two sessions and four sets.
        val header = "\"title\",\"start_time\",\"end_time\",\"description\",\"exercise_title\",\"superset_id\",\"exercise_notes\",\"set_index\",\"set_type\",\"weight_lbs\",\"reps\",\"distance_miles\",\"duration_seconds\",\"rpe\"\n"
        val csv = header +
            "\"Push\",\"12 Jan 2025, 18:04\",\"12 Jan 2025, 19:00\",\"\",\"Bench Press (Barbell)\",\"\",\"\",\"0\",\"warmup\",\"95\",\"10\",\"\",\"\",\"\"\n" +
            "\"Push\",\"12 Jan 2025, 18:04\",\"12 Jan 2025, 19:00\",\"\",\"Bench Press (Barbell)\",\"\",\"\",\"1\",\"normal\",\"185\",\"5\",\"\",\"\",\"8\"\n" +
            "\"Push\",\"12 Jan 2025, 18:04\",\"12 Jan 2025, 19:00\",\"a, \"\"quoted\"\" note\",\"Dips\",\"\",\"\",\"0\",\"normal\",\"0\",\"12\",\"\",\"\",\"\"\n" +
            "\"Legs\",\"14 Jan 2025, 07:30\",\"14 Jan 2025, 08:15\",\"\",\"Squat (Barbell)\",\"\",\"\",\"0\",\"normal\",\"225\",\"5\",\"\",\"\",\"9\"\n"
        importFile("hevy.csv", csv)
        // The preview counts sessions and sets before anything is written.
        awaitText("2 sessions · 4 sets")
        compose.onNodeWithText("Import").performClick()
        awaitText("Imported 2 sessions.")
        val rows = runBlocking { repo.allWorkouts(0, Long.MAX_VALUE, 10) }
        assertEquals(listOf("lifting", "lifting"), rows.map { it.deviceId })
        val push = rows.minBy { it.startTs }
        // The push session runs from 18:04 to 19:00, which is 56 minutes.
        assertEquals(56 * 60L, push.endTs - push.startTs)
        val sets = runBlocking { repo.strengthSets("lifting", push.startTs) }
        // "warmup" stays as it is and "normal" becomes "working"; the Dips row still parses even
        // though its description holds a comma and doubled quotes.
        assertEquals(listOf("warmup" to 10, "working" to 5, "working" to 12), sets.map { it.setType to it.reps })
        // The working bench set logged at RPE 8 is stored as two reps in reserve.
        assertEquals(2, sets[1].rir)

        // The same export again adds nothing.
        importFile("hevy.csv", csv)
        // A second import of the same file finds both sessions already stored and adds nothing.
        awaitText("0 sessions · 0 sets · 2 already here")
    }

    @Test
    fun aFileThatIsNoLiftingExportIsRefused() {
        openStudio()
        importFile("notes.csv", "date,weight\n2025-01-01,80\n")
        awaitText("This is not a Hevy or Liftosaur export.")
        // A refused file writes no workouts and leaves no draft behind.
        assertTrue(runBlocking { repo.allWorkouts(0, Long.MAX_VALUE, 10) }.isEmpty())
        assertNull(StrengthDraftStore(compose.activity).load())
    }
}
