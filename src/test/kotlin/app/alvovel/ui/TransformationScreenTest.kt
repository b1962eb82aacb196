/*
 * Exercises the Transformation section of MainActivity under Robolectric: the intake and its
 * safety gate, weekly and four-week check-ins, body measurements, schedule skips, progress photos,
 * and the strength studio. Tests either walk the intake through the UI or call seedPlan, which
 * builds a completed profile, evaluates a default safety screening, generates a plan, and stores
 * all three through TransformationRepository and TransformationStore. Results are then read back
 * from storage: LifestyleEventStore for check-ins, measurements and plan changes,
 * TransformationRepository for the active plan and its version, TransformationPhotoStore for
 * photos, and WhoopRepository for workouts. Waits are long because saves finish asynchronously,
 * and each wait throws if its condition never holds.
 */
package app.alvovel.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import app.alvovel.analytics.TransformationDomain
import app.alvovel.analytics.TransformationEngine
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.TransformationRepository
import app.alvovel.data.WhoopDatabase
import app.alvovel.data.WhoopRepository
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TransformationScreenTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use builds a new repository over the database for the current activity,
     * which stays correct after the intake test recreates the activity.
     */
    private val repository get() = TransformationRepository(WhoopDatabase.get(compose.activity))

    /**
     * Goes through the Hub, so it works from whichever tab is showing.
     */
    private fun openTransformation() {
        compose.onNodeWithContentDescription("Hub").performClick()
        // The hub's nodes overlap on the small test screen, so the tile's own click action is used.
        compose.onAllNodesWithContentDescription("Transformation").onFirst().performSemanticsAction(SemanticsActions.OnClick)
    }

    // Saves refresh the day's live bundle before the screen reloads, which takes long on a busy machine.
    private fun await(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Scrolls first, which fails for nodes without a scrolling parent; that is why dialog buttons
     * use press instead.
     */
    private fun tap(text: String) = compose.onNodeWithText(text, substring = true).performScrollTo().performClick()

    /** A dialog's button: dialogs don't scroll. */
    private fun press(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Finds the field by its label; performTextInput adds to what the field already holds rather
     * than replacing it.
     */
    private fun type(label: String, value: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(value)

    /**
     * Each poll reads every event from epoch second 1 onward and keeps the first of the requested
     * type; waitUntil throws after ten seconds, so the final !! is reached only once an event was
     * found.
     */
    private fun awaitEvent(type: LifestyleEventType): LifestyleEvent {
        val store = LifestyleEventStore(WhoopRepository.from(compose.activity))
        var found: LifestyleEvent? = null
        compose.waitUntil(10_000) {
            found = runBlocking { store.events(1, Long.MAX_VALUE) }.firstOrNull { it.type == type }
            found != null
        }
        return found!!
    }

    /** A completed intake stored as the intake stores it: the profile, its plan and the settings. */
    private fun seedPlan(startDate: LocalDate = LocalDate.now()): TransformationRepository.StoredPlan = runBlocking {
        // The profile is built as a completed intake draft; an earlier startDate makes the stored
        // plan that many weeks old, as the four-week review and photo tests use.
        val profile = TransformationDomain.OnboardingDraft(
            consentAccepted = true, privacyAccepted = true, primaryGoal = TransformationDomain.Goal.BUILD_MUSCLE,
            ageYears = 35, heightCm = 180.0, weightKg = 82.0, dailyActivity = TransformationDomain.DailyActivity.ACTIVE,
            occupationLoad = TransformationDomain.OccupationLoad.MIXED, typicalSleepHours = 7.0,
            currentStress = TransformationDomain.StressLevel.LOW, experience = TransformationDomain.Experience.INTERMEDIATE,
            recentConsistency = TransformationDomain.Consistency.THREE_PLUS_DAYS,
            equipment = setOf(TransformationDomain.Equipment.FULL_GYM),
            availableDays = setOf(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY), sessionMinutes = 60,
            preferredTime = TransformationDomain.WorkoutTime.EVENING, location = TransformationDomain.TrainingLocation.GYM,
            style = TransformationDomain.TrainingStyle.STRENGTH, coachingStyle = TransformationDomain.CoachingStyle.DIRECT,
            units = TransformationDomain.UnitSystem.METRIC,
        ).completedProfile()!!
        // The plan is generated from the result of evaluating a default SafetyScreening.
        val safety = TransformationDomain.DeterministicSafetyScreeningEngine().evaluate(TransformationDomain.SafetyScreening())
        val plan = TransformationDomain.RuleBasedWorkoutRecommendationEngine().generate(profile, safety)!!
        repository.saveProfile(profile, 12, true)
        // The stored config reuses the profile's 82 kg weight and takes its day count from the
        // generated plan.
        TransformationStore.from(compose.activity).save(
            TransformationStore.Config(true, TransformationEngine.Goal.MUSCLE_GAIN, startDate, 12, plan.days.size, 82.0),
        )
        // Activation comes after the profile and the config are saved, so the screen opens on a
        // complete plan.
        repository.activatePlan(profile, plan, plan.reason)
    }

    @Test
    fun theIntakeHoldsBackAPlanOnASafetyAnswerThenMakesOneThatSurvivesARestart() {
        compose.acceptTermsAsReturningUser()
        openTransformation()
        await("Before you start")
        tap("I understand Alvovel gives general training guidance")
        tap("My answers are stored on this phone")
        tap("Next")
        tap("Build muscle")
        tap("Next")
        tap("A known heart, lung or metabolic condition")
        // The gate message appears as soon as the condition is chosen.
        await("Alvovel will not generate an unrestricted program")
        tap("Next")
        type("Age", "34")
        type("Height (cm)", "178")
        type("Weight (kg)", "80")
        tap("Male")
        tap("Next")
        tap("Mostly seated")
        tap("Sedentary")
        type("Typical sleep (hours)", "7.5")
        tap("Moderate")
        tap("Next")
        tap("Beginner")
        tap("Occasional")
        tap("Next")
        tap("Next")
        tap("Monday")
        tap("Wednesday")
        tap("Friday")
        type("Session length (minutes)", "45")
        tap("Evening")
        tap("Next")
        tap("Home")
        tap("Circuit")
        tap("Next")
        tap("Supportive")
        tap("Metric")
        tap("Next")
        tap("Add an optional baseline")
        // 500 sit-to-stands are held to the field's bound of 60.
        type("Sit-to-stand repetitions", "500")
        compose.onNodeWithText("60").assertExists()
        tap("Next")
        tap("Next")
        await("Your plan")
        // The screening answer gates the plan: nothing is made and the intake stays open.
        compose.onNodeWithText("Alvovel will not generate an unrestricted program", substring = true).assertExists()
        // With the gate in place, Create my plan stays on the plan step and no active plan is
        // stored.
        tap("Create my plan")
        compose.onNodeWithText("Your plan").assertExists()
        assertNull(runBlocking { repository.activePlan() })
        // Ten presses of Previous take the intake back to the screening step, where tapping the
        // same condition again clears it and replaces the gate with the conservative-plan message.
        repeat(10) { tap("Previous") }
        tap("A known heart, lung or metabolic condition")
        await("You can begin with a conservative starting plan")
        // Ten presses of Next return to the plan step.
        repeat(10) { tap("Next") }
        tap("Create my plan")
        await("Program")
        // The stored profile keeps the goal, the clamped 60 sit-to-stands and the three days, and
        // the intake's Build muscle goal is saved in TransformationStore as MUSCLE_GAIN.
        val stored = runBlocking { repository.profile() }!!.profile
        assertEquals(TransformationDomain.Goal.BUILD_MUSCLE, stored.primaryGoal)
        assertEquals(60, stored.baseline!!.sitToStandRepetitions)
        assertEquals(setOf(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY), stored.availableDays)
        val plan = runBlocking { repository.activePlan() }!!
        assertEquals(TransformationEngine.Goal.MUSCLE_GAIN, TransformationStore.from(compose.activity).load()!!.goal)

        // A restart drops the screen's state; the plan is read back from the database.
        compose.activityRule.scenario.recreate()
        // After recreation either the Transformation screen or the hub may show, so both are
        // accepted.
        compose.waitUntil(10_000) {
            listOf("Program", "Hub").any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } ||
                compose.onAllNodesWithContentDescription("Hub").fetchSemanticsNodes().isNotEmpty()
        }
        // The section is reopened only when Program isn't already on screen.
        if (compose.onAllNodesWithText("Program").fetchSemanticsNodes().isEmpty()) openTransformation()
        await("Program")
        tap("Program")
        // The first day's title and the plan structure come from the stored plan, so the screen
        // shows what the database holds.
        await(plan.plan.days.first().title)
        compose.onNodeWithText(plan.plan.structure).assertExists()
        // The same row id shows the restart kept the one plan and did not create another.
        assertEquals(plan.row.id, runBlocking { repository.activePlan() }!!.row.id)
    }

    @Test
    fun aWeeklyCheckInIsStoredAndLeavesThePlan() {
        val plan = seedPlan()
        compose.acceptTermsAsReturningUser()
        openTransformation()
        await("Check-in")
        // Only two fields of the review are filled.
        type("Workouts completed (%)", "80")
        type("Energy (0–10)", "7")
        tap("Save check-in")
        // Two answers of six give limited evidence; the screen shows the review once it is saved.
        await("The review has limited evidence")
        // The review is stored as a CHECK_IN event, with its answers and confidence as string
        // attributes.
        val event = awaitEvent(LifestyleEventType.CHECK_IN)
        assertEquals("transformation-weekly-review", event.source)
        assertEquals("80", event.attributes["workoutCompletionPct"])
        assertEquals("7", event.attributes["energy0To10"])
        assertEquals("limited", event.attributes["confidence"])
        // The weekly review offers no plan update, and the seeded plan row stays active.
        compose.onNodeWithText("Confirm plan update").assertDoesNotExist()
        assertEquals(plan.row.id, runBlocking { repository.activePlan() }!!.row.id)
        // The plan's diet entry opens the nutrition log.
        compose.onNodeWithText("Diet").performScrollTo().performClick()
        await("Your first entry will appear here")
    }

    @Test
    fun aFourWeekReviewIsFirstKeptThenTakenAsANewPlanVersion() {
        // The seeded plan starts four weeks back.
        val plan = seedPlan(LocalDate.now().minusWeeks(4))
        compose.acceptTermsAsReturningUser()
        openTransformation()
        await("Check-in")
        tap("Four-week review")
        // With soreness at 8, saving the review offers a plan update.
        type("Soreness (0–10)", "8")
        tap("Save check-in")
        await("Confirm plan update")
        tap("Confirm plan update")
        await("Keep current plan")
        // Keeping the plan closes the offer and leaves the plan at version 1.
        press("Keep current plan")
        compose.onNodeWithText("Confirm plan update").assertDoesNotExist()
        assertEquals(1, runBlocking { repository.activePlan() }!!.row.version)

        // Saving again brings the offer back; this time a new version is accepted.
        tap("Save check-in")
        await("Confirm plan update")
        tap("Confirm plan update")
        await("Create new version")
        press("Create new version")
        // The new version is written asynchronously, hence the wait for version 2.
        compose.waitUntil(10_000) { runBlocking { repository.activePlan() }!!.row.version == 2 }
        // For example, a seeded exercise of 4 sets comes back with 3, and one of 1 set stays at 1.
        val revised = runBlocking { repository.activePlan() }!!.plan
        // Less volume: one set fewer on every exercise, never below one.
        assertEquals(
            plan.plan.days.flatMap { d -> d.exercises.map { (it.sets - 1).coerceAtLeast(1) } },
            revised.days.flatMap { d -> d.exercises.map { it.sets } },
        )
        // The plan-change event names the version moved to, as a string.
        assertEquals("2", awaitPlanChange().attributes["toPlanVersion"])
    }

    /**
     * Waits for the event that accepting a new plan version records.
     */
    private fun awaitPlanChange(): LifestyleEvent = awaitEvent(LifestyleEventType.PLAN_CHANGE)

    @Test
    fun aMeasurementIsOfferedOnlyInRangeStoredAtNoonAndRemoved() {
        seedPlan()
        compose.acceptTermsAsReturningUser()
        openTransformation()
        await("Progress")
        tap("Progress")
        // A weight of 7 kg is out of range, so the add button is not offered.
        type("Weight (kg)", "7")
        compose.onNodeWithText("Add body measurement").assertDoesNotExist()
        // The input adds to the field's text, so it now reads 79.5, which is in range and brings
        // the button back.
        type("Weight (kg)", "9.5")
        tap("Add body measurement")
        // Noon today in the device's zone, as epoch seconds; the measurement is stored at that
        // time, not at the moment it is saved.
        val noon = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        val event = awaitEvent(LifestyleEventType.BODY_MEASUREMENT)
        assertEquals(noon, event.occurredAtEpochSec)
        // Only the weight and the comparable-conditions flag are stored, both as strings.
        assertEquals(mapOf("weightKg" to "79.5", "comparableConditions" to "true"), event.attributes)
        await("79.5 kg")
        tap("Remove")
        val store = LifestyleEventStore(WhoopRepository.from(compose.activity))
        // Removal deletes the event from the store first; the screen drops "79.5 kg" only on a
        // later reload, hence the longer second wait.
        compose.waitUntil(10_000) { runBlocking { store.events(1, Long.MAX_VALUE) }.none { it.type == LifestyleEventType.BODY_MEASUREMENT } }
        compose.waitUntil(30_000) { compose.onAllNodesWithText("79.5 kg").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aPlanDayIsSkippedForTheWeekAndTheSkipUndone() {
        val plan = seedPlan()
        compose.acceptTermsAsReturningUser()
        openTransformation()
        await("Program")
        tap("Program")
        // Each plan day has its own skip control; the first belongs to the plan's first day, as
        // the event's workoutDayId confirms.
        compose.onAllNodesWithText("Skip this week").onFirst().performScrollTo().performClick()
        // A skip is stored as a CHECK_IN event whose source is the schedule.
        val skip = awaitEvent(LifestyleEventType.CHECK_IN)
        assertEquals("transformation-schedule", skip.source)
        assertEquals(plan.plan.days.first().id, skip.attributes["workoutDayId"])
        await("Undo skip")
        tap("Undo skip")
        val store = LifestyleEventStore(WhoopRepository.from(compose.activity))
        // Undo removes that same event, matched by its id.
        compose.waitUntil(10_000) { runBlocking { store.events(1, Long.MAX_VALUE) }.none { it.id == skip.id } }
    }

    /**
     * Writes a small 8×8 JPEG, creating the parent folders first, so an image file exists at the
     * given path.
     */
    private fun jpeg(file: File) {
        file.parentFile?.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    @Test
    fun photosNeedConsentAreKeptUnderTheAppsFilesAndGoOnDelete() {
        val start = LocalDate.now().minusWeeks(2)
        seedPlan(start)
        compose.acceptTermsAsReturningUser()
        openTransformation()
        await("Progress")
        tap("Progress")
        // No capture control is shown until consent is given.
        compose.onNodeWithText("Take photo").assertDoesNotExist()
        tap("I agree to keep progress photos")
        // Mask faces and Blur previews are each tapped once, and both read back as off below.
        tap("Mask faces")
        tap("Blur previews")
        val photos = TransformationPhotoStore(compose.activity)
        assertTrue(photos.consentAccepted())
        assertFalse(photos.maskFaces())
        assertFalse(photos.blurPreviews())
        // The shadow captures the activities started for a result, so the test can answer the
        // gallery and camera requests itself.
        val activity = shadowOf(compose.activity)

        // A gallery pick for the start day.
        tap("Start day")
        tap("Pick from gallery")
        // The gallery request is answered with a file URI pointing at a JPEG written to the cache;
        // runOnIdle delivers the result once Compose is idle.
        val picked = File(compose.activity.cacheDir, "picked.jpg").also(::jpeg)
        compose.runOnIdle {
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        }
        // A camera capture for today, through the FileProvider's cache path.
        // The first "Today" is the tab.
        compose.onAllNodesWithText("Today")[1].performScrollTo().performClick()
        tap("Take photo")
        // The camera request must be an image capture carrying a FileProvider output URI.
        val request = activity.nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
        val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("app.alvovel.fileprovider", output.authority)
        // The JPEG is written where the URI's last segment points in the cache folder, as a camera
        // would; the result then comes back as RESULT_OK with an empty intent.
        val capture = File(File(compose.activity.cacheDir, "transformation_photos"), output.lastPathSegment!!)
        jpeg(capture)
        compose.runOnIdle { activity.receiveResult(request, Activity.RESULT_OK, Intent()) }
        // Both photos are stored asynchronously.
        compose.waitUntil(10_000) { photos.all().size == 2 }
        val dir = File(compose.activity.filesDir, "transformation_photos")
        // The photos are listed with the start day first, then today; both files sit in filesDir's
        // transformation_photos folder, and the cached capture no longer exists.
        assertEquals(listOf(start, LocalDate.now()), photos.all().map { it.date })
        assertTrue(photos.all().all { File(it.path).parentFile == dir && File(it.path).isFile })
        assertFalse(capture.exists())

        val latest = photos.all().last()
        // The second Delete photo control belongs to today's photo, the last one stored; deleting
        // it removes both the record and its file.
        compose.onAllNodesWithText("Delete photo")[1].performScrollTo().performClick()
        compose.waitUntil(10_000) { photos.all().size == 1 }
        assertFalse(File(latest.path).exists())
        assertNotNull(photos.all().single { it.date == start })
    }

    @Test
    fun savingASetInTheStrengthStudioStoresTheWorkout() {
        compose.acceptTermsAsReturningUser()
        // Several nodes read Exertion; the first one is clicked.
        compose.onAllNodesWithText("Exertion").onFirst().performClick()
        compose.onNodeWithText("Strength studio").performClick()
        compose.onNodeWithText("Full body foundation").performClick()
        compose.onNodeWithText("Finish workout").performScrollTo().performClick()
        // Finishing with no completed set shows this message, and the later single() check
        // confirms nothing was saved.
        compose.onNodeWithText("Complete at least one working set to save the session.").assertExists()
        // The first toggle completes the first working set of Full body foundation, which the
        // final check expects to be Back Squat for 6 reps.
        compose.onAllNodes(androidx.compose.ui.test.isToggleable()).onFirst().performScrollTo().performClick()
        compose.onNodeWithText("Finish workout").performScrollTo().performClick()
        val repo = WhoopRepository.from(compose.activity)
        // The sets are written after the workout row; the message shows once all is saved.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Session saved.").fetchSemanticsNodes().isNotEmpty() }
        // single() fails if the rejected first finish had also stored a workout; studio workouts
        // carry "lifting" as their deviceId.
        val row = runBlocking { repo.allWorkouts(0, Long.MAX_VALUE, 10) }.single()
        assertEquals("lifting", row.deviceId)
        // Sets are looked up by the workout's device id and start time.
        val sets = runBlocking { repo.strengthSets(row.deviceId, row.startTs) }
        assertEquals(listOf("Back Squat" to 6), sets.map { it.exerciseName to it.reps })
    }
}
